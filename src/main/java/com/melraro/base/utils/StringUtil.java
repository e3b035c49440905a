package com.melraro.base.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True for a non-empty string that is not the text "null". */
    public static boolean checkStr(String str) {
        return isNotEmpty(str) && !"null".equals(str);
    }
}
