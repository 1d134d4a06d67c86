/*
 * Formats a size given in megabytes as text, switching to gigabytes from 1024 upward.
 */
package com.dalvotix.client.util;

import java.text.DecimalFormat;

public class UnitUtils {
    /**
     * M 转成G 单位
     */
    public static String mToG(float mSize){
        // Below 1024 the float is printed as is, so 100 gives "100.0M". Otherwise, in a locale
        // that uses a dot, 1536 becomes 1.5 and gives "1.5G".
        if (mSize<1024){
            return String.format( "%sM", mSize);
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        double result = mSize/1024.0;
        return String.format( "%sG", decimalFormat.format(result));
    }
}
