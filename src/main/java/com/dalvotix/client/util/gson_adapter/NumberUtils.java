/*
 * Checks whether a string parses as an int, float or double, each by trying the standard Java
 * parse and catching the failure; null or empty input returns false without trying.
 */
package com.dalvotix.client.util.gson_adapter;

import android.text.TextUtils;

public class NumberUtils {
    public static boolean isInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Values outside int range fail too, e.g. "2147483648" returns false.
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFloat(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            Float.parseFloat(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDouble(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so those
            // count as doubles.
            Double.parseDouble(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
