/*
 * Current-time strings for the scan records, upload folders and printed labels, and the parse
 * back of a getNow string.
 */
package com.welvinex.app.tzxmdb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间，如 2024-03-05 14:08:09
     */
    public static String getNow() {
        return new SimpleDateFormat(FORMAT_TIME, Locale.CHINA).format(new Date());
    }

    /**
     * 当前日期，用作上传目录，如 20240305
     */
    public static String getNow2() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * 当前日期，用于标签的生产日期，如 2024-03-05
     */
    public static String getNow3() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * Parses a getNow string; text in another form gives null.
     */
    public static Date str2Date(String str) {
        try {
            return new SimpleDateFormat(FORMAT_TIME, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
