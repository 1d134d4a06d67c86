/*
 * Schedules runnables on the main thread's looper through one Handler that all instances share, so
 * posts from any thread run on the main thread.
 */
package com.zaltatro.common.permission.handler;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  public void postDelayed(Runnable r, long delayMillis) {
    mainHandler.postDelayed(r, delayMillis);
  }
}
