/*
 * Converts a density-independent size to whole pixels with the given resources' display metrics,
 * dropping any fraction.
 */
package com.dalvotix.client.widget;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtil2 {

    public static int dipToPx(Resources res, int dip) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                res.getDisplayMetrics());
    }
}
