package com.dalvotix.client.util;

import android.content.Context;

/**
 * dp to pixel conversion on the screen's density.
 */
public class DisplayUtil {

    /** dp as whole pixels, rounded: 10 dp at density 3 gives 30 px, 1.8 dp gives 5 px. */
    public static int dip2px(Context context, float dp) {
        return ToolUtils.dip2px(context, dp);
    }
}
