// Stands in for the embedded video-trimmer library's main-thread executor: runnables posted under an id, which cancelTasks removes.
package com.zaltatro.coolshot.file.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class ThreadUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(String id, Runnable runnable, long delayMs) {
        HANDLER.postAtTime(runnable, id, SystemClock.uptimeMillis() + delayMs);
    }

    public static void cancelTasks(String id) {
        HANDLER.removeCallbacksAndMessages(id);
    }
}
