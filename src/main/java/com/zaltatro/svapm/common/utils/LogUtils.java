/*
 * Thin wrappers that pass a tag and message straight to Android's Log at verbose, debug or info
 * level.
 */
package com.zaltatro.svapm.common.utils;

import android.util.Log;

/**
 * Logcat output of the APM statistics.
 */
public class LogUtils {
    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
