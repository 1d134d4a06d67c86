/*
 * One shared formatter turns epoch milliseconds into text in the device's default time zone.
 */
package com.zaltatro.svapm.core.statistics.cscc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the time stamp of a statistics entry as "yyyy-MM-dd HH:mm:ss".
 */
public class CsccTimeFormatter {
    private static final CsccTimeFormatter INSTANCE = new CsccTimeFormatter();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static CsccTimeFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe and this single instance is shared
     * by all callers.
     */
    public synchronized String format(long timestamp) {
        return format.format(new Date(timestamp));
    }
}
