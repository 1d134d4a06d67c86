/*
 * Keeps runnables under string keys until they are asked for, then posts each one once to the main
 * thread's handler.
 */
package com.dalvotix.client.ums;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

public class DelayedTaskManager {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConcurrentHashMap<String, Runnable> pendingTasks = new ConcurrentHashMap<>();

    public DelayedTaskManager() {
    }

    public void addTask(String key, Runnable task) {
        // Storing under an existing key replaces the earlier task.
        pendingTasks.put(key, task);
    }

    public void runTask(String key) {
        // The task is removed as it is posted, so a second runTask for the same key does nothing
        // until addTask stores it again. An unknown key is ignored.
        if (pendingTasks.get(key) != null) {
            mainHandler.post(pendingTasks.remove(key));
        }
    }
}
