/*
 * Writes debug log lines only after setDebug(true) has been called; a null message prints as
 * "null".
 */
package com.studio.autoupdate.core;

import android.util.Log;

/**
 * 自动更新模块的日志，setDebug(true) 后才输出
 */
public class Logger {
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
