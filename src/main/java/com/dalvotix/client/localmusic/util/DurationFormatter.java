/*
 * Formats a millisecond count as minutes and seconds; a count of one hour or more shows only the
 * minutes past the hour.
 */
package com.dalvotix.client.localmusic.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时长格式处理
 */

public class DurationFormatter {

    public static String formatDuration(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        // UTC keeps the local offset out, so 185000 ms gives "03:05" and 3725000 ms gives "02:05".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

}
