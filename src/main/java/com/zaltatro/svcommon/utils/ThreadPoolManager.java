/*
 * Provides one lazily built, process-wide executor for fire-and-forget Runnables.
 */
package com.zaltatro.svcommon.utils;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static volatile ThreadPoolManager sInstance;

    private ThreadPoolExecutor executor;

    private ThreadPoolManager() {
        int CPU_NUMBER = Runtime.getRuntime().availableProcessors();
        int maximumPoolSize = Math.min(CPU_NUMBER * 50, 200);
        // A SynchronousQueue holds no tasks, so a task with no idle thread to take it starts a new
        // thread. Idle threads, core ones included, end after 60 seconds.
        executor = new ThreadPoolExecutor(CPU_NUMBER, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * The null check is repeated inside the synchronized createInstance so that only one instance
     * is built.
     */
    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            createInstance();
        }
        return sInstance;
    }

    private synchronized static void createInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolManager();
        }
    }

    /**
     * Null tasks and tasks submitted after shutdown are dropped silently.
     */
    public void execute(Runnable r) {
        if (r != null && !executor.isShutdown()) {
            executor.execute(r);
        }
    }
}
