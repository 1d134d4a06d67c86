package com.zaltatro.apmlib.common;

/**
 * One-way encoding of identifiers (the device id) before they go into a report: their MD5.
 */
public final class FlingHelper {

    private FlingHelper() {
    }

    public static String encode(String value) {
        return value == null ? "" : new HexDigest().digest(value);
    }
}
