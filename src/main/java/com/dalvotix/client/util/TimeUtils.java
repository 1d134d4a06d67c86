/*
 * Gives a count of seconds back as its plain decimal text.
 */
package com.dalvotix.client.util;

public class TimeUtils {

    public static String getSeconds(long seconds) {
        return String.valueOf(seconds);
    }
}
