package com.zaltatro.framework.component.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date and duration texts of the app. Times are epoch milliseconds unless said otherwise. */
public class DateUtil {

  private static final long MINUTE = 60 * 1000L;
  private static final long HOUR = 60 * MINUTE;
  private static final long DAY = 24 * HOUR;

  private DateUtil() {
  }

  /**
   * How long before {@code end} {@code start} was: "刚刚" under a minute, "N分钟前" under an
   * hour, "N小时前" under a day, "昨天" the calendar day before, else the date ("MM-dd" in the
   * same year, "yyyy-MM-dd" otherwise).
   */
  public static String twoDateDistance(Context context, long start, long end) {
    long distance = end - start;
    if (distance < MINUTE) {
      return "刚刚";
    }
    if (distance < HOUR) {
      return distance / MINUTE + "分钟前";
    }
    if (distance < DAY) {
      return distance / HOUR + "小时前";
    }
    Calendar startDay = dayOf(start);
    Calendar yesterday = dayOf(end);
    yesterday.add(Calendar.DAY_OF_YEAR, -1);
    if (startDay.equals(yesterday)) {
      return "昨天";
    }
    if (isSameYear(start, end)) {
      return getFormatedTime("MM-dd", start);
    }
    return getFormatedTime("yyyy-MM-dd", start);
  }

  public static String twoDateDistance(Context context, Date start, Date end) {
    if (start == null || end == null) {
      return "";
    }
    return twoDateDistance(context, start.getTime(), end.getTime());
  }

  /** The time in the given {@link SimpleDateFormat} pattern. */
  public static String getFormatedTime(String pattern, long time) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
  }

  /** Whole seconds, rounded to the nearest. */
  public static long convertMilliToSeconds(long millis) {
    return (millis + 500) / 1000;
  }

  /** Seconds as "mm:ss" (the minutes may pass 59). */
  public static String convertSecondsToTime(long seconds) {
    return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
  }

  /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
  public static String convertSecondsToTime2(long seconds) {
    long hours = seconds / 3600;
    long minutes = seconds % 3600 / 60;
    long secs = seconds % 60;
    if (hours > 0) {
      return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
    }
    return String.format(Locale.US, "%02d:%02d", minutes, secs);
  }

  /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
  public static String stringForTime(long millis) {
    return convertSecondsToTime2(millis / 1000);
  }

  public static String getYeah(long time) {
    return getFormatedTime("yyyy", time);
  }

  /** The month, two digits ("03"). */
  public static String getMonth(long time) {
    return getFormatedTime("MM", time);
  }

  /** The day of the month, two digits ("07"). */
  public static String getDay(long time) {
    return getFormatedTime("dd", time);
  }

  /** Whether both times fall on the same calendar day. */
  public static boolean isSameData(long time1, long time2) {
    return dayOf(time1).equals(dayOf(time2));
  }

  public static boolean isSameYear(long time1, long time2) {
    Calendar c1 = Calendar.getInstance();
    c1.setTimeInMillis(time1);
    Calendar c2 = Calendar.getInstance();
    c2.setTimeInMillis(time2);
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
  }

  private static Calendar dayOf(long time) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }
}
