/*
 * Two ways to run a Runnable: MAIN posts it to a Handler on the main looper, ASYNC hands it to one
 * cached pool shared by every ASYNC caller. execute fires and forgets; submit returns a Future to
 * wait on or cancel.
 */
package com.zaltatro.task.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Where a task runs: MAIN on the main thread, ASYNC on a shared pool of worker threads.
 */
public enum ThreadMode {
    MAIN {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public Future<?> submit(Runnable runnable) {
            // Wrapping in a FutureTask with a null result lets get() block until the post has run
            // and return null, and a cancel before the post runs turns the run into a no-op.
            FutureTask<Object> task = new FutureTask<>(runnable, null);
            handler.post(task);
            return task;
        }
    },
    ASYNC {
        // A cached pool starts a thread whenever none is idle and reuses idle ones.
        private final ExecutorService pool = Executors.newCachedThreadPool();

        @Override
        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }

        @Override
        public Future<?> submit(Runnable runnable) {
            return pool.submit(runnable);
        }
    };

    public abstract void execute(Runnable runnable);

    public abstract Future<?> submit(Runnable runnable);
}
