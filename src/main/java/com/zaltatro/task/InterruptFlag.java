/*
 * Volatile cancel flag that tasks poll between steps, so a set on one thread is seen by the
 * others.
 */
package com.zaltatro.task;

/**
 * 用于任务的中断。
 */
public class InterruptFlag {
    private volatile boolean interrupted = false;

    public boolean isInterrupted() {
        return interrupted;
    }

    public void interrupt() {
        interrupted = true;
    }

    public void reset() {
        interrupted = false;
    }
}
