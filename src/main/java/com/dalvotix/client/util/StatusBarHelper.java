package com.dalvotix.client.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Translucent status bar support: the window draws under the status bar and the title views are
 * pushed down by its height.
 */
public class StatusBarHelper {

    /** The status bar height in pixels. */
    public static int getStatusBarHeight(Context context) {
        return ToolUtils.getStatusBarHeight(context);
    }

    /** True where the system can draw the window under a translucent status bar (API 19 on). */
    public static boolean isStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Makes the status bar translucent and moves titleView (and extraView) down by the status
     * bar height so that their content stays below it. Null views are skipped.
     */
    public static void setTranslucentStatusBar(Context context, Window window, View titleView, View extraView) {
        if (!isStatusBar() || window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = ToolUtils.getStatusBarHeight(context);
        pushDown(titleView, statusBarHeight);
        pushDown(extraView, statusBarHeight);
    }

    private static void pushDown(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Sets the view's margins in pixels, when its parent uses margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /** Full screen: status and navigation bars hidden until the user swipes them in. */
    public static void StatusFullSticky(Window window) {
        if (window == null) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
