// Stands in for the statistics SDK's event manager (com.statistics.event.core): events are accepted and dropped, nothing is sent.
package com.statistics.event.core;

import java.util.Map;

public class StatisticsManager {
    private static final StatisticsManager INSTANCE = new StatisticsManager();

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(String eventId, Map<String, Object> values, int count) {
    }
}
