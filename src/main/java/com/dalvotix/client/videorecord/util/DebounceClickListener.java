/*
 * Click listener that disables the clicked view for 300 ms, so repeat taps in that window do
 * nothing; a subclass that overrides onSafeClick loses this unless it calls super.
 */
package com.dalvotix.client.videorecord.util;

import android.view.View;

import com.dalvotix.client.listener.SafeClickListener;

/**
 * 防抖的点击监听，点击后短暂禁用控件
 */

public class DebounceClickListener extends SafeClickListener {
    @Override
    public void onSafeClick(View view) {
        disableTemporarily(view);
    }

    public void disableTemporarily(final View view) {
        view.setEnabled(false);
        // The view re-enables itself through a runnable posted on the view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 300);
    }

}
