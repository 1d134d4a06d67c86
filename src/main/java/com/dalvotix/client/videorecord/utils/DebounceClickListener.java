/*
 * After each debounced click, disables the clicked view and re-enables it 300 ms later through a
 * Runnable posted to that view, so taps in that window do nothing.
 */
package com.dalvotix.client.videorecord.utils;

import android.view.View;

import com.dalvotix.client.listener.DebouncedClickListener;

public class DebounceClickListener extends DebouncedClickListener {

    @Override
    public void onDebouncedClick(View v) {
        disableTemporarily(v);
    }

    public void disableTemporarily(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        },300);

    }
}
