package com.zaltatro.common.instruction;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Receives Instructions on a shared background thread, one at a time, in the order they are
 * sent.
 */
public abstract class FlingHelper {

    private static HandlerThread thread;
    private static Handler handler;

    static synchronized Handler handler() {
        if (handler == null) {
            thread = new HandlerThread("instruction");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public abstract void handleInstruction(Instruction instruction);
}
