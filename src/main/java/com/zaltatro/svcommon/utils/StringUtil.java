package com.zaltatro.svcommon.utils;

/**
 * String helpers of the short-video SDK.
 */
public class StringUtil {

    /**
     * The number the text holds, or 0 when it is empty or not a number.
     */
    public static long valueOf(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
