/*
 * Builds its view in code: a horizontal ProgressBar centred in a FrameLayout, inside a window
 * stretched to the full screen. setProgress turns the caller's fraction into the bar's 0 to 100
 * scale.
 */
package com.dalvotix.client.leaders.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ContextDialog;

/**
 * Guide dialog of the player page: a progress bar that the page's hint animation drives from 0 to 1.
 */
public class LeaderProgressDialog extends ContextDialog {
    private ProgressBar progressBar;

    public LeaderProgressDialog(Context context) {
        super(context, R.style.dialogStyle);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 pairs with the factor of 100 in setProgress.
        progressBar.setMax(100);
        FrameLayout root = new FrameLayout(context);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // The window is sized after setContentView. Filling the screen vertically is what lets the
        // centred bar sit mid-screen.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
    }

    /**
     * @param progress 0 to 1
     */
    public void setProgress(float progress) {
        // The cast truncates, so 0.375 gives 37. ProgressBar clamps values outside 0 to 100, so
        // 1.2 shows as full.
        progressBar.setProgress((int) (progress * 100));
    }
}
