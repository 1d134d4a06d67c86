/*
 * Lazily created singleton holding a fixed pool of two threads that run submitted report tasks.
 * Tasks beyond two wait in the pool's queue.
 */
package com.zaltatro.apmlib.report.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendExecutor {

    private static volatile SendExecutor instance;
    private ExecutorService executor = null;

    private SendExecutor() {
        executor = Executors.newFixedThreadPool(2);

    }

    /**
     * The whole method is synchronized, so every call takes the lock, not only the first.
     */
    public static synchronized SendExecutor getInstance() {
        if (instance == null) {
            instance = new SendExecutor();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // A null runnable, or one submitted after shutdown, is silently dropped.
        if (runnable != null && !executor.isShutdown() && null != executor) {
            executor.execute(runnable);
        }
    }

}
