/*
 * Runs a self-rescheduling tick on a Handler's looper while started, with each gap chosen by
 * nextDelayMs. The running flag gates the loop, and scheduled is true while no tick chain is
 * pending, so scheduleTick starts at most one chain. A negative delay, stop or a new looper ends
 * the chain.
 */
package com.zaltatro.coolshot.maven.codec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PeriodicTask {
    private Handler     handler;
    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicBoolean scheduled = new AtomicBoolean(true);
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            final Handler handler = PeriodicTask.this.handler;
            if (running.get() && handler != null) {
                long delay = nextDelayMs();
                // A delay of, say, 10 reposts the tick 10 ms later; a negative one ends the chain
                // and sets scheduled back to true, so a later scheduleTick can start it again.
                if (delay >= 0) {
                    handler.postDelayed(tickRunnable, delay);
                    return;
                }
            }
            scheduled.set(true);
        }
    };

    public final void setLooper(Looper looper) {
        Handler h = this.handler;
        // Replacing the looper drops every callback pending on the old handler, including the
        // tick, and marks the chain idle without restarting it.
        if (h == null || h.getLooper() != looper) {
            Handler oldHandler = this.handler;
            if (oldHandler != null) {
                oldHandler.removeCallbacksAndMessages(null);
            }

            this.handler = new Handler(looper);
            scheduled.set(true);
        }
    }

    /**
     * 启动这个任务
     */
    public void start() {
        if (running.compareAndSet(false, true)) {
            scheduleTick();
        }
    }

    /**
     * 停止这个任务
     */
    public void stop() {
        if (running.compareAndSet(true, false)) {
            scheduled.set(true);
            Handler h = handler;
            if (h != null) {
                h.removeCallbacks(tickRunnable);
            }
        }
    }

    synchronized void scheduleTick() {
        final Handler h = handler;
        if (h != null && running.get()) {
            // Posted at the front of the queue; the compare-and-set lets only one of several
            // pending requests post the tick.
            h.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (scheduled.compareAndSet(true, false)) {
                        h.post(tickRunnable);
                    }
                }
            });
        }
    }

    void post(Runnable runnable) {
        Handler h = handler;
        // Without a handler, the runnable runs at once on the caller's thread, holding the same
        // lock as scheduleTick.
        if (h == null) {
            synchronized (this) {
                runnable.run();
            }
        } else {
            h.post(runnable);
        }
    }

    protected abstract long nextDelayMs();
}
