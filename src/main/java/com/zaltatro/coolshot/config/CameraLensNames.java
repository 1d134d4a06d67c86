package com.zaltatro.coolshot.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of an analytics event (AnalyticsHandler.trackEvent) from its values in
 * order: the first value under "p1", the second under "p2", and so on.
 */
public class CameraLensNames {

    public static Map<String, String> buildParams(String... values) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            params.put("p" + (i + 1), values[i]);
        }
        return params;
    }
}
