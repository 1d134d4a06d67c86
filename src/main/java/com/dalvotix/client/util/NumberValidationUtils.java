package com.dalvotix.client.util;

import java.util.regex.Pattern;

/**
 * Tells the sign of an amount sent as text ("12.5", "+3", "-0.8").
 */
public class NumberValidationUtils {

    private static final Pattern POSITIVE = Pattern.compile("^\\+?(0*[1-9]\\d*(\\.\\d+)?|0+\\.\\d*[1-9]\\d*)$");
    private static final Pattern NEGATIVE = Pattern.compile("^-(0*[1-9]\\d*(\\.\\d+)?|0+\\.\\d*[1-9]\\d*)$");

    /** True for a number above 0, with or without a fraction. */
    public static boolean isPositiveDecimal(String str) {
        return str != null && POSITIVE.matcher(str.trim()).matches();
    }

    /** True for a number below 0, with or without a fraction. */
    public static boolean isNegativeDecimal(String str) {
        return str != null && NEGATIVE.matcher(str.trim()).matches();
    }
}
