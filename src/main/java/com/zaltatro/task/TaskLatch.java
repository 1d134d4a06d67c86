/*
 * Wraps a CountDownLatch whose count the caller must lower through countDown, since run executes
 * the task inline on the calling thread without touching the count.
 */
package com.zaltatro.task;

import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.concurrent.CountDownLatch;

public class TaskLatch {

    CountDownLatch latch;

    TaskLatch(int n) {
        latch = new CountDownLatch(n);
    }

    public void run(final Task task) {
        task.execute();
    }

    public void await() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            KGSvLog.d(e.getMessage());
        }
    }

    public void countDown() {
        latch.countDown();
    }
}
