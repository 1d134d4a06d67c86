package com.zaltatro.coolshot.file;

/**
 * Null-safe string checks of the coolshot module.
 */
public class Strings {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
