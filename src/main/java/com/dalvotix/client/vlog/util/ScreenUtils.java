/*
 * Returns the screen width in pixels from the application context's display metrics, which
 * requires ContextHolder.init4 first.
 */
package com.dalvotix.client.vlog.util;

import android.util.DisplayMetrics;

/**
 * 获取屏幕宽度
 */
public final class ScreenUtils {
    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = ContextHolder.getAppContext().getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
}
