package com.zaltatro.shortvideo.media.utils.asyn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs an ITask on a worker thread and hands its result, or its failure when it throws, to the
 * IResult on the main thread, unless the host is no longer alive by then.
 */
public class AsyncTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void loadAsync(final ITaskHost host, final ITask<T> task, final IResult<T> result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T value = null;
                boolean ok;
                try {
                    value = task.run();
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                final T finalValue = value;
                final boolean success = ok;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null || (host != null && !host.isAlive())) {
                            return;
                        }
                        if (success) {
                            result.onSuccess(finalValue);
                        } else {
                            result.onFail();
                        }
                    }
                });
            }
        });
    }
}
