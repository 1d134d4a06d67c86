// Stands in for the click-count logger of the statistics library (stats.click.count.log), which no registry serves: it keeps the counts in memory.
package stats.click.count.log;

import java.util.HashMap;
import java.util.Map;

public class ClickCountLogger {
    private static final ClickCountLogger INSTANCE = new ClickCountLogger();
    private final Map<String, Integer> counts = new HashMap<>();

    public static ClickCountLogger getInstance() {
        return INSTANCE;
    }

    /** Adds count clicks to the counter named name. */
    public synchronized void log(String name, int count) {
        Integer old = counts.get(name);
        counts.put(name, (old == null ? 0 : old) + count);
    }
}
