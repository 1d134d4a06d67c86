package com.zaltatro.common.util;

import android.content.Context;
import android.os.Looper;

import com.dalvotix.client.util.ToolUtils;

/**
 * Facts about the running app that the common code asks for: the main thread, the channel it was
 * published through and the screen size.
 */
public final class AppContextProvider {

    private AppContextProvider() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getChannel() {
        return ToolUtils.getChannelName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
