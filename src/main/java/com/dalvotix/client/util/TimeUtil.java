package com.dalvotix.client.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the rank and song list pages. Server times are Unix seconds.
 */
public class TimeUtil {

    /** Today as "yyyy-MM-dd". */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /** The Monday of the current week as "yyyy-MM-dd". */
    public static String getMonday() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The weekly rank period of a "yyyy-MM-dd" date, e.g. "2026年第50期" (weeks start on Monday).
     */
    public static String getPeriodTitle(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
        } catch (java.text.ParseException e) {
            return "";
        }
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        String year = date.substring(0, 4);
        if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year = String.valueOf(calendar.get(Calendar.YEAR) + 1);
        }
        return year + "年第" + week + "期";
    }

    /** A song list's create time (Unix seconds) as "yyyy-MM-dd HH:mm:ss", the paging key of the list request. */
    public static String getSongListCreateTime(String createTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(Long.parseLong(createTime) * 1000));
    }

    /** A time in Unix seconds as "yyyy-MM-dd". */
    public static String getTodayDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time * 1000));
    }
}
