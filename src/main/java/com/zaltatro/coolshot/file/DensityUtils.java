package com.zaltatro.coolshot.file;

import android.content.res.Resources;

/** Converts dp to px with the screen density. */
public class DensityUtils {

    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
