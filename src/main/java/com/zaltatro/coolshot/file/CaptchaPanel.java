package com.zaltatro.coolshot.file;

import android.os.SystemClock;

/**
 * Guard against repeated taps.
 */
public class CaptchaPanel {

    private static long lastClickTime;

    /**
     * True when the previous tap was less than intervalMs ago. Every call counts as a tap.
     */
    public static synchronized boolean isRapidClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean rapid = now - lastClickTime < intervalMs;
        lastClickTime = now;
        return rapid;
    }
}
