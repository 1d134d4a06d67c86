package com.dalvotix.client.live_audio.widget.present.layout;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size conversions for the gift animation and other views: dp and sp to pixels, and the screen
 * width, each rounded to whole pixels.
 */
public class DisplayUtil2 {

    /**
     * dp to pixels with the system's display density, for sizes known before any view exists.
     */
    public static int toPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int dip2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
