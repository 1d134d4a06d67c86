/*
 * Gates download-engine logging behind one static flag that is off until setDebug(true). log
 * writes at info level and d at debug level, and a null message prints as "null".
 */
package com.zaltatro.download;

import android.util.Log;

/**
 * 下载引擎的日志开关
 */
public class DebugLog {
    private static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
