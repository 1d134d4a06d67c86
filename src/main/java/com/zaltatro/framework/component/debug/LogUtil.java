/*
 * Forwards debug and info logs to KGLog, under the tag "LogUtil" when none is given, so they
 * appear only while KGLog's switch is on.
 */
package com.zaltatro.framework.component.debug;

/**
 * 简单日志入口，转给 KGLog（只在调试开关打开时输出）
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void debug(String msg) {
        KGLog.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        KGLog.d(tag, msg);
    }

    public static void info(String msg) {
        KGLog.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        KGLog.i(tag, msg);
    }
}
