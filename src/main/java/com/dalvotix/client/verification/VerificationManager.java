/*
 * Holds the outcome of one verification round as a single shared instance. reset() arms a one-shot
 * latch and clears passed, token and ticket. A waiting thread blocks in awaitDone() until
 * signalDone() releases it, after the flow has set the outcome fields elsewhere. clearLatch() must
 * follow each round, because reset() only creates a latch when none exists.
 */
package com.dalvotix.client.verification;

import java.util.concurrent.CountDownLatch;

public class VerificationManager {
    public volatile boolean passed = false;
    public volatile String token = null;
    public volatile String ticket = null;
    // Blocks the request thread until the verification flow reports a result
    private CountDownLatch latch = null;

    private static class InstanceHolder {
        static VerificationManager instance = new VerificationManager();
    }

    private VerificationManager() {

    }

    public static VerificationManager getInstance() {
        return InstanceHolder.instance;
    }

    public void reset() {
        // An existing latch is kept, so a reset() with no clearLatch() before it reuses a latch
        // that may already be counted down, and awaitDone() then returns at once.
        if (latch == null) {
            latch = new CountDownLatch(1);
        }
        passed = false;
        VerificationManager.getInstance().token = null;
        VerificationManager.getInstance().ticket = null;
    }

    public void clearLatch() {
        latch = null;
    }

    public void signalDone() {
        // Reads the field once, so a concurrent clearLatch() cannot null it between the check and
        // the call.
        CountDownLatch latch = this.latch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void awaitDone() throws InterruptedException {
        CountDownLatch latch = this.latch;
        if (latch != null) {
            latch.await();
        }
    }
}
