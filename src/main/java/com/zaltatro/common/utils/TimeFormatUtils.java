package com.zaltatro.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for a draft row: its length as a duration and the moment it was saved as a date.
 */
public final class TimeFormatUtils {

    private TimeFormatUtils() {
    }

    public static String formatDuration(long ms, boolean showHour) {
        return TimeFormatter.format(ms, showHour);
    }

    /** The given epoch time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }
}
