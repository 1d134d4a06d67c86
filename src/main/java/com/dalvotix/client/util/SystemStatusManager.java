/*
 * Adds a single tint view, as tall as the status bar, to the top of the activity's decor view on
 * the first enable; later calls only show, hide or recolour that same view.
 */
package com.dalvotix.client.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the translucent status bar: a view of the status bar's height at the top of the window's
 * decor view, coloured with the tint colour.
 */
public class SystemStatusManager {
    private final Activity activity;
    private View tintView;

    public SystemStatusManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // The view is created once, so enabling again doesn't stack views; disabling before any
        // enable creates nothing.
        if (enabled && tintView == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            tintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight(), Gravity.TOP);
            decor.addView(tintView, params);
        }
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Zero when the framework dimension is absent.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintColor(int color) {
        // A colour set before the first enable is dropped, so enable first.
        if (tintView != null) {
            tintView.setBackgroundColor(color);
        }
    }
}
