package com.zaltatro.svcommon.utils;

/** Number parsing that gives 0 instead of throwing. */
public class NumberUtils {

    public static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
