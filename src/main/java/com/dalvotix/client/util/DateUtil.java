/*
 * Formats the current time or epoch-second values as date strings, and parses and compares date
 * strings. Each method builds its own SimpleDateFormat, so no formatter is shared across calls.
 * All of them work in the default time zone.
 */
package com.dalvotix.client.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getDateForDokiShare() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        return sdf.format(System.currentTimeMillis());
    }
    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(System.currentTimeMillis());
    }
    /**
     * Takes epoch milliseconds and is true when they fall on the current calendar day, found by
     * comparing both times formatted as year-month-day.
     */
    public static boolean isToday(long nowTime) {
        return isThisTime(nowTime, "yyyy-MM-dd");
    }

    private static boolean isThisTime(long nowTime, String pattern) {
        Date date = new Date(nowTime);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String param = sdf.format(date);
        String now = sdf.format(new Date());

        return param.equals(now);
    }
    /**
     * Compares year, month and day of month in the default calendar, ignoring the time of day.
     */
    private static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    public static String getLocalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * Takes epoch seconds as a decimal string and multiplies by 1000 for Date; "86400" is one day
     * after the epoch, and non-numeric text throws NumberFormatException.
     */
    public static String getStrTime(String cc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long time = Long.valueOf(cc);
        String strTime = sdf.format(new Date(time * 1000));
        return strTime;
    }

    /**
     * Same as the string overload but takes the epoch seconds directly as a number.
     */
    public static String getStrTime(long cc) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strTime = sdf.format(new Date(cc * 1000));
        return strTime;
    }

    /**
     * Both bounds are inclusive, so a now date equal to the start or the end date returns true.
     */
    public static boolean isInDate(String date_str, String endDate_str, String nowDate_str) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date start_date = sdf.parse(date_str);
        Date end_date = sdf.parse(endDate_str);
        Date nowDate = sdf.parse(nowDate_str);
        if (nowDate.getTime() >= start_date.getTime()
                && nowDate.getTime() <= end_date.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Rounds the millisecond difference over 86,400,000, so a 23- or 25-hour day across a
     * daylight-saving change still counts as 1; the result is negative when end precedes begin.
     */
    public static int overDays(String begin_str, String end_str) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date begin_date = sdf.parse(begin_str);
        Date end_date = sdf.parse(end_str);
        return (int) Math.round((end_date.getTime() - begin_date.getTime()) / (1000.0 * 60 * 60 * 24));
    }

    /**
     * Returns 1, -1 or 0 by comparing the parsed instants; a parse failure is printed and also
     * returns 0, so 0 can mean equal or unparsable.
     */
    public static int compare_date(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }
}
