// Stand-in for the debug event-statistics SDK (obfuscated as analytics.event.stats.core), which no registry serves.
package analytics.event.stats.core;

import java.util.HashMap;
import java.util.Map;

/** Adds up the counts handed in under each event id. */
public class EventStatistics {
    private static final EventStatistics INSTANCE = new EventStatistics();

    private final Map<String, Integer> counts = new HashMap<>();
    private boolean sessionOpen;

    public static EventStatistics getInstance() {
        return INSTANCE;
    }

    public synchronized void onEvent(String eventId, int count) {
        Integer old = counts.get(eventId);
        counts.put(eventId, (old == null ? 0 : old) + count);
    }

    /** Counts the event; the parameters are not kept. */
    public void onEvent(String eventId, Map<String, String> params, int count) {
        onEvent(eventId, count);
    }

    /** Opens a statistics session (a screen came to the front). */
    public synchronized void start() {
        sessionOpen = true;
    }

    /** Closes the session opened by start. */
    public synchronized void stop() {
        sessionOpen = false;
    }
}
