/*
 * Debug logcat output under one tag, each line ending with the current thread's name; logState
 * receives Task's numeric codes, which run 0, 3, 1, 2 in execution order.
 */
package com.zaltatro.task;

import android.util.Log;

public class TaskLog {
    private static final String TAG = "==TaskLog==";

    public static void logCost(String name, long cost) {
        Log.d(TAG, name + " cost time:" + cost + " threadName=" + Thread.currentThread().getName());
    }

    public static void logState(String name, int state) {
        Log.d(TAG, name + " switch state:" + state + " threadName=" + Thread.currentThread().getName());
    }

    public static void logMessage(String msg) {
        Log.d(TAG, msg + " threadName=" + Thread.currentThread().getName());
    }
}
