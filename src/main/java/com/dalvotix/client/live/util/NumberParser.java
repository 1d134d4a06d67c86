package com.dalvotix.client.live.util;

/**
 * Reads a whole number typed by the user; anything that is not one gives 0.
 */
public class NumberParser {
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
