/*
 * Logs debug and error messages under one tag, and turns failed assertions into error logs that
 * carry a stack trace instead of thrown exceptions.
 */
package com.zaltatro.framework.lyric.debug;

import android.util.Log;

/**
 * 歌词模块的日志与断言。断言失败只记日志，不抛异常。
 */
public class LyricDebug {
    private static final String TAG = "LyricDebug";

    public static void d(String msg) {
        // String.valueOf lets a null message be logged as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void fail() {
        // The fresh Throwable is only logged, so its trace shows who called fail.
        Log.e(TAG, "assert failed", new Throwable());
    }

    public static void assertFalse(boolean condition) {
        if (condition) {
            fail();
        }
    }

    public static void assertNotNull(Object object) {
        if (object == null) {
            fail();
        }
    }
}
