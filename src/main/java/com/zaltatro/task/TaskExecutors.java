/*
 * Static helpers that run an array of tasks in several ways: inline or through ThreadMode.MAIN,
 * strictly in order on the caller's thread, on ThreadMode.ASYNC with a latch to wait on, or on
 * ThreadMode.ASYNC without waiting. Each helper takes the caller's InterruptFlag and skips tasks
 * once that flag is set.
 */
package com.zaltatro.task;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.task.executor.ThreadMode;
import com.zaltatro.task.executor.ThreadUtils;

import java.util.concurrent.Future;

public class TaskExecutors {

    /**
     * 默认
     * 同步，每个task都在主线程中执行
     */
    public static void runAll(final Task[] tasks, final InterruptFlag interruptFlag) {
        // A null array throws NullPointerException here; only an empty one returns early.
        if (tasks.length == 0) {
            return;
        }
        for (final Task task : tasks) {
            if (interruptFlag.isInterrupted()) {
                return;
            } else {
                // Off the main thread each task is handed to ThreadMode.MAIN, so the flag is
                // checked when a task is handed over, not when it runs.
                if (ThreadUtils.isMainThread()) {
                    task.execute();
                } else {
                    ThreadMode.MAIN.execute(new Runnable() {
                        @Override
                        public void run() {
                            task.execute();
                        }
                    });
                }
            }
        }
    }

    /**
     * 顺序执行
     */
    public static void runAllSequential(Task[] tasks, InterruptFlag interruptFlag) {
        if (tasks.length == 0) {
            return;
        }

        for (Task task : tasks) {
            if (interruptFlag.isInterrupted()) {
                return;
            }
            task.execute();
        }
    }

    /**
     * 开始运行(同步运行)
     */
    public static BlockingTaskExecutor startAll(Task[] tasks, InterruptFlag interruptFlag) {
        if (tasks == null) {
            return null;
        }
        // The latch starts at the task count, and each task counts down either after execute or at
        // once if skipped; with the flag set before the third of three tasks, two are submitted
        // and one is counted down immediately.
        BlockingTaskExecutor executor = new BlockingTaskExecutor(tasks.length);

        for (Task task : tasks) {
            //task没结束，又被取消，判断减1
            if (interruptFlag.isInterrupted()) {
                executor.latch.countDown();
            } else {
                executor.run2(task);
            }
        }
        return executor;
    }

    /**
     * 异步执行
     */
    public static void runAllAsync(Task[] tasks, final InterruptFlag interruptFlag) {
        if (tasks.length == 0) {
            return;
        }
        for (final Task task : tasks) {
            Future<?> future = ThreadMode.ASYNC.submit(new Runnable() {
                @Override
                public void run() {
                    if (interruptFlag.isInterrupted()) {
                        return;
                    }
                    long time = System.currentTimeMillis();
                    task.execute();
                    KGSvLog.d("STEP COUNT  TAG: MANGER_async_task_" + task.name + ", COUNT:" + (System.currentTimeMillis() - time));
                }
            });
            task.setFuture(future);
        }
    }

    public static TaskLatch runSingle(Task task, InterruptFlag interruptFlag) {
        if (task == null) {
            return null;
        }
        TaskLatch latch = new TaskLatch(1);

        if (interruptFlag.isInterrupted()) {
            latch.latch.countDown();
            return null;
        }
        // The task runs inline and TaskLatch.run does not count down, so the returned latch still
        // holds 1 until countDown is called.
        latch.run(task);
        return latch;
    }
}
