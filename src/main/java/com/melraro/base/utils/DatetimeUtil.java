/*
 * Converts between date texts and Date values using the "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd"
 * patterns in the default locale and time zone. Every method builds its own SimpleDateFormat,
 * because those objects are not safe to share between threads. Empty or unparseable input gives ""
 * from the text-returning methods and null from parseDate.
 */
package com.melraro.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatetimeUtil {

    private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    public static String now() {
        return new SimpleDateFormat(DATETIME).format(new Date());
    }

    /** "HH:mm" for a time today, else "yyyy-MM-dd"; "" when the text is not a datetime. */
    public static String displayDate(String text) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        try {
            // A date-only text such as "yyyy-MM-dd" fails this pattern, so displayDate returns ""
            // for it.
            Date date = new SimpleDateFormat(DATETIME).parse(text);
            String day = new SimpleDateFormat(DATE).format(date);
            // Comparing the two day texts gives today's times as HH:mm, while any other day, past
            // or future, shows its yyyy-MM-dd.
            if (day.equals(new SimpleDateFormat(DATE).format(new Date()))) {
                return new SimpleDateFormat("HH:mm").format(date);
            }
            return day;
        } catch (ParseException e) {
            return "";
        }
    }

    public static String parseDateStr(String text, String fromPattern, String toPattern) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(text));
        } catch (ParseException e) {
            return "";
        }
    }

    /** month counts from 0, as in DatePicker. */
    public static String format(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The Calendar is lenient, so month 0 is January and month 12 rolls over into January of
        // the following year.
        calendar.set(year, month, day);
        return new SimpleDateFormat(DATE).format(calendar.getTime());
    }

    public static Date parseDate(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            // The result is midnight local time on that day.
            return new SimpleDateFormat(DATE).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
