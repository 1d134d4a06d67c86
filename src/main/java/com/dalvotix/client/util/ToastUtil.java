package com.dalvotix.client.util;

import android.content.Context;

/**
 * Toasts and a few screen and network helpers of the older screens; all hand on to ToolUtils.
 */
public class ToastUtil {

    public static void show(Context context, CharSequence msg) {
        ToolUtils.showToast(context, msg);
    }

    public static int dip2px(Context context, float dp) {
        return ToolUtils.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return ToolUtils.getWidth(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ToolUtils.checkNetwork(context);
    }

    /** Image url sized for the screen. */
    public static String buildImageUrl(String url, Context context) {
        return ToolUtils.getPhoto(url, context);
    }
}
