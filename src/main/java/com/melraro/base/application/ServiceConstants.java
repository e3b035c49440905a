/*
 * Collects the server address and the request paths; callers form a URL as BASEURL plus a path,
 * optionally followed by a query string.
 */
package com.melraro.base.application;

/**
 * Server address and request paths. BASEURL is a setting: the system property
 * "patients.baseurl", else the local server.
 */
public class ServiceConstants {

    /**
     * Read once when the class is first loaded, so setting the property later has no effect; it
     * needs no trailing slash, since every path starts with one.
     */
    public static final String BASEURL = System.getProperty("patients.baseurl", "http://127.0.0.1:8080");

    public static final String POST_LOGIN = "/user/login";
    public static final String GET_IS_SET_PAY_PASSWORD = "/account/pay_password";
    public static final String POST_PAY_DEPOSIT = "/account/deposit";
    public static final String GET_BOOK_DOCTOR_LIST = "/doctor/book_list";
    public static final String GET_HOSPITAL_OFFICE = "/hospital/offices";
    public static final String GET_DOCTORINFO_SHOW = "/doctor/show";
    public static final String GET_ORDER_PRICE = "/doctor/prices";
    public static final String POST_ORDER_SUBMIT2 = "/order/submit";
    public static final String POST_FOLLOW_ADD = "/follow/add";
    public static final String POST_FOLLOW_CANCEL = "/follow/cancel";
    public static final String GET_SEARCH_DOCTOR = "/doctor/search";
    public static final String GET_CONSULT_ORDER_LIST_P = "/order/list";
    public static final String POST_UPDATE_USER_INFO = "/user/update";
    public static final String GET_PROVINCE_LIST = "/area/provinces";
    public static final String GET_CITY_LIST = "/area/cities";
    public static final String GET_HOSPITAL_LIST = "/hospital/list";
    public static final String GET_CASE_LIST = "/case/list";
    public static final String POST_CASE_DELETE = "/case/delete";
    /**
     * Unlike the other paths it ends in a slash, so whatever is appended follows without one.
     */
    public static final String WAP_DOCTOR = "/wap/doctor/";
}
