// Stands in for the embedded video-trimmer library's main-thread executor (vlog editor copy): runnables posted under an id, which removeCallbacks removes.
package com.dalvotix.client.vlog.eidtvideo.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MainThreadPoster {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void postDelayed(String id, Runnable runnable, long delayMs) {
        HANDLER.postAtTime(runnable, id, SystemClock.uptimeMillis() + delayMs);
    }

    public static void removeCallbacks(String id) {
        HANDLER.removeCallbacksAndMessages(id);
    }
}
