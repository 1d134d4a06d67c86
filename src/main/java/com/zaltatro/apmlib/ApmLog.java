/*
 * Thin static wrappers over android.util.Log. debugEnabled is a global flag that callers such as
 * StatisticsSender check themselves, since debug logs regardless.
 */
package com.zaltatro.apmlib;

import android.util.Log;

public class ApmLog {

    public static boolean debugEnabled = false;

    public static void error(String tag, String msg){
        Log.e(tag, msg);
    }

    public static void info(String tag, String msg){
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg){
        Log.d(tag, msg);
    }
}
