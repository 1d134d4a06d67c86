package com.zaltatro.apmlib.report.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The key/value parameters of a report, in the order they were put; putting a key again replaces
 * its value.
 */
public class ParamList {

    public static class Param {
        private final String key;
        private Object value;

        Param(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }

    private final List<Param> items = new ArrayList<>();

    public void put(String key, Object value) {
        for (Param item : items) {
            if (item.key.equals(key)) {
                item.value = value;
                return;
            }
        }
        items.add(new Param(key, value));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<Param> getItems() {
        return items;
    }
}
