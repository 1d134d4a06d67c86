/*
 * Shares one partial wake lock across many callers by counting holds. A caller gets a WakeLockHold
 * from createHold and calls acquire and release on it, and each hold counts toward the total at
 * most once. updateHoldCount acquires the system lock when the count leaves zero and releases it
 * when the count returns to zero. The lock object guards both the wake lock and the count.
 * getInstance builds the single manager from the application context on first use.
 */
package com.zaltatro.common.player.manager.d;

import android.content.Context;
import android.os.PowerManager;

import com.zaltatro.framework.component.base.BaseApplication;

/**
 * The type Wake lock manager.
 */
public class WakeLockManager {

    /**
     * volatile lets the unsynchronized first check in getInstance safely see a manager built by
     * another thread.
     */
    private static volatile WakeLockManager instance;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Monitor used by initWakeLock and updateHoldCount; holdCount is only read or changed while
     * this monitor is held.
     */
    private byte[] lock = new byte[0];
    /**
     * Number of holds counted through updateHoldCount. For example, two holds acquiring give 2 and
     * one system acquire; the first release leaves 1 with the lock still held; the second gives 0
     * and releases it.
     */
    private int holdCount = 0;

    public static WakeLockManager getInstance() {
        if (instance == null) {
            synchronized (WakeLockManager.class) {
                if (instance == null) {
                    WakeLockManager manager = new WakeLockManager();
                    // The wake lock is set up before the manager is stored in instance, so the
                    // fast path above only returns a manager whose initWakeLock has already run.
                    manager.initWakeLock(BaseApplication.getBaseContext(), PowerManager.PARTIAL_WAKE_LOCK);
                    instance = manager;
                }
            }
        }
        return instance;
    }

    private void initWakeLock(Context context, int lockFlags) {
        synchronized (lock) {
            try {
                boolean wasHeld = false;
                // Rebuilding keeps the held state: a held old lock is released here and the new
                // lock is acquired again below.
                if (wakeLock != null) {
                    if (wakeLock.isHeld()) {
                        wasHeld = true;
                        wakeLock.release();
                    }
                    wakeLock = null;
                }

                // A SecurityException in this block is swallowed. If newWakeLock is what throws,
                // wakeLock stays null and later hold changes are ignored.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(lockFlags | PowerManager.ON_AFTER_RELEASE, WakeLockManager.class.getName());
                // The lock is not reference counted, so one release frees it however many acquires
                // came before; holdCount does the counting instead.
                wakeLock.setReferenceCounted(false);

                if (wasHeld)
                    wakeLock.acquire();
            } catch (SecurityException ignored) {
            }
        }
    }

    private void updateHoldCount(boolean doLock) {
        synchronized (lock) {
            try {
                // With no wake lock, the count is left untouched.
                if (wakeLock != null) {
                    if (doLock) {
                        // Post-increment means only the 0 to 1 step acquires. The count still
                        // rises if acquire throws IllegalStateException, which is only printed.
                        if (holdCount++ == 0 && !wakeLock.isHeld()) {
                            try {
                                wakeLock.acquire();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Pre-decrement means only the 1 to 0 step releases the system lock.
                        if (--holdCount == 0 && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                }
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Each call returns a new hold that starts released; it affects the count only after its own
     * acquire.
     */
    public WakeLockHold createHold() {
        return new WakeLockHold(this);
    }

    /**
     * The type Wake lock hold.
     */
    public static class WakeLockHold {

        private WakeLockManager manager;
        /**
         * Makes acquire and release idempotent per hold, so repeated calls on one hold move
         * holdCount by at most one.
         */
        private boolean held;

        /**
         * Instantiates a new Wake lock hold.
         *
         * @param manager the manager
         */
        public WakeLockHold(WakeLockManager manager) {
            this.manager = manager;
        }

        /**
         * Acquire.
         */
        public synchronized void acquire() {
            // Both methods synchronize on the hold, so two threads cannot both see held as false
            // and count the same hold twice.
            if (!held) {
                manager.updateHoldCount(true);
                held = true;
            }
        }

        /**
         * Release.
         */
        public synchronized void release() {
            if (held) {
                manager.updateHoldCount(false);
                held = false;
            }
        }
    }

}
