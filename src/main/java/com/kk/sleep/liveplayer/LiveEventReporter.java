/*
 * Passes one live engine event to every listener in a map that callers share and lock.
 */
package com.kk.sleep.liveplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands an event of the live audio engine to every registered listener.
 */
final class LiveEventReporter {

    private LiveEventReporter() {
    }

    static void notifyEvent(HashMap<String, LiveListener> listeners, int event) {
        // Events without arguments go out with both arguments set to 0.
        notifyEventWithArgs(listeners, event, 0, 0);
    }

    static void notifyEventWithArgs(HashMap<String, LiveListener> listeners, int event, int arg1, int arg2) {
        ArrayList<LiveListener> copy;
        // The values are copied under the map's lock and the listeners run after it is released,
        // so a listener can add or remove entries without a ConcurrentModificationException.
        synchronized (listeners) {
            copy = new ArrayList<>(listeners.values());
        }
        for (LiveListener listener : copy) {
            if (listener != null) {
                listener.onLiveEvent(event, arg1, arg2);
            }
        }
    }
}
