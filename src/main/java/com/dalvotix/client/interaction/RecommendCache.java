package com.dalvotix.client.interaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended items kept in memory for the follow page. SettingActivity drops them when the
 * recommendations are turned off.
 */
public class RecommendCache {

    private static final List<Object> items = new ArrayList<>();

    public static synchronized void clear() {
        items.clear();
    }
}
