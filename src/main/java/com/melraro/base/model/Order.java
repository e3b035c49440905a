/*
 * Holds one order's fields as plain text with a getter and setter each. Nothing is parsed or
 * checked, so num, amount, period and createdTime keep whatever text was set, and an unset field
 * reads as null.
 */
package com.melraro.base.model;

public class Order {

    private String orderId;
    private String userName;
    private String createdTime;
    private String status;
    private String hospital;
    /**
     * Num and amount are Strings, so summing or comparing them needs parsing by the caller.
     */
    private String num;
    private String amount;
    private String period;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
