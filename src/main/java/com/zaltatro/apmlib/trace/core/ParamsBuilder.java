/*
 * Ordered list of key/value text pairs that can be rendered as a query string joined by '&'.
 * String values are passed through escape and dropped when null. int and long values are added as
 * decimal text without escaping.
 */
package com.zaltatro.apmlib.trace.core;

import java.util.ArrayList;
import java.util.List;

public class ParamsBuilder {
    private List<Param> entries = null;

    public void addParam(String key, String value) {
        if (value != null) {
            // Keys are not escaped, and duplicate keys are kept as separate entries.
            entries.add(new Param(key, escape(value)));
        }
    }

    public static class Param {
        private String key;
        private String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public List<Param> getEntries() {
        return entries;
    }

    public ParamsBuilder() {
        entries = new ArrayList<ParamsBuilder.Param>();
    }

    public void addParam(String key, int value) {
        entries.add(new Param(key, String.valueOf(value)));
    }

    public void addParam(String key, long value) {
        entries.add(new Param(key, String.valueOf(value)));
    }

    public String toQueryString() {
        String ret = "";
        if (entries != null && entries.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Param p : entries) {
                sb.append(p.getKey()).append("=").append(p.getValue()).append("&");
            }
            // Drops the trailing '&'. For example, pairs a=1 and b=2 build "a=1&b=2&" and return
            // "a=1&b=2".
            ret = sb.substring(0, sb.length() - 1);
        }
        return ret;
    }

    @Override
    public String toString() {
        return this.toQueryString();
    }

    private String escape(String input) {
        // Each separator or line break becomes a space, so a value cannot split a pair. For
        // example, "x=y&z" becomes "x y z".
        input = input.replace('=', ' ');
        input = input.replace('&', ' ');
        input = input.replace('\r', ' ');
        input = input.replace('\n', ' ');
        return input;
    }

    public boolean isEmpty() {
        return (entries == null || entries.size() == 0);
    }
}
