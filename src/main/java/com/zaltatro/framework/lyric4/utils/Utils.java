package com.zaltatro.framework.lyric4.utils;

import android.content.Context;

/**
 * Size helpers for the lyric views.
 */
public class Utils {

    /**
     * Converts dp to whole pixels, rounded to nearest.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
