/*
 * Formats and parses with a new SimpleDateFormat on every call, so no formatter is shared between
 * threads. Date arithmetic goes through Calendar in the default time zone and locale.
 */
package com.zennerix.spider.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Eight digits, year, month and day, with no separators. It is used for the formatDate and
     * getCurrentDate keys.
     */
    public static final String DAY_KEY_PATTERN = "yyyyMMdd";

    /**
     * 当前时间按格式输出
     */
    public static String format(String pattern) {
        return formatAtWill(new Date(), pattern);
    }

    /**
     * 日期按天输出，yyyyMMdd
     */
    public static String formatDate(Date date) {
        return formatAtWill(date, DAY_KEY_PATTERN);
    }

    public static String formatAtWill(Date date, String pattern) {
        // A null date or pattern throws a NullPointerException here. convertDateToString returns
        // null for a null date instead.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String convertDateToString(Date date, String pattern) {
        return date == null ? null : formatAtWill(date, pattern);
    }

    public static Date addField(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into larger fields, so one DAY_OF_YEAR after the last day of a year
        // gives the first day of the next.
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    /**
     * 解析日期，不能解析时返回null
     */
    public static Date parse(String date, String pattern) {
        try {
            // The format is lenient, so an out-of-range month rolls over instead of failing, and
            // trailing text after a match is ignored. Bad or null input gives null.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date convertStringToDate(String date, String pattern) {
        return parse(date, pattern);
    }

    public static Date parseDateTime(String date) {
        return parse(date, DATE_TIME_PATTERN);
    }

    /**
     * date 加 days 天后按 pattern 输出
     */
    public static String getDate(String date, int days, String pattern) throws ParseException {
        // Unlike parse, bad input throws ParseException here. The same format reads the input and
        // writes the result.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(addField(format.parse(date), Calendar.DAY_OF_YEAR, days));
    }

    public static String getDateFromToday(int days, String pattern) {
        return formatAtWill(addField(new Date(), Calendar.DAY_OF_YEAR, days), pattern);
    }

    public static String getCurrentDate() {
        return format(DAY_KEY_PATTERN);
    }

    public static String getCurrentDateTime() {
        return format(DATE_TIME_PATTERN);
    }

    /**
     * date 是否在当前时间之后
     */
    public static boolean after(Date date) {
        // Strictly after: null, or a time equal to now, gives false.
        return date != null && date.after(new Date());
    }
}
