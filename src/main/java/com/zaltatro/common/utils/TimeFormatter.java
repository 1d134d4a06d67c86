package com.zaltatro.common.utils;

import java.util.Locale;

/**
 * Formats a duration in milliseconds as "mm:ss", or "hh:mm:ss" when it reaches an hour or when
 * the hour field is asked for.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(long ms, boolean showHour) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0 || showHour) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatTime(long ms) {
        return format(ms, false);
    }
}
