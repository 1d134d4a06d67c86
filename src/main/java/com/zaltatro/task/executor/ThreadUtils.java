package com.zaltatro.task.executor;

import android.os.Looper;

/**
 * Thread checks for the task executors.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
