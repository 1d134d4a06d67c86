package com.dalvotix.client.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within 500 ms of the last one it handled, so a
 * double tap does not run the action twice. Subclasses handle the click in onSafeClick, or in
 * onClickView, which onSafeClick hands on to unless it is overridden.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public void onSafeClick(View v) {
        onClickView(v);
    }

    public void onClickView(View view) {
    }
}
