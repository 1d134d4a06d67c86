package com.zaltatro.task;

import android.util.Log;

import com.zaltatro.task.executor.ThreadMode;

import java.util.concurrent.CountDownLatch;

/**
 * 用于批量执行， 有返回的情况。
 */
class BlockingTaskExecutor {

    CountDownLatch latch;

    /**
     * n must equal the number of tasks. Each one has to count down exactly once, or await never
     * returns.
     */
    BlockingTaskExecutor(int n) {
        latch = new CountDownLatch(n);
    }

    void  run2(final Task task) {
        task.setFuture(ThreadMode.ASYNC
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        task.execute();
                        latch.countDown();
                    }
                }));
    }

    /**
     * An interrupt ends the wait early; it is logged and the interrupt status is kept. The caller
     * then continues before all tasks are done.
     */
    void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.d("AsyncBlockTaskExecutor", String.valueOf(e.getMessage()));
        }
    }
}
