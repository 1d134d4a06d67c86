package com.dalvotix.client.listener;

import android.view.View;

/**
 * 自带去抖动功能的 OnClickListener，点击后短时间内无法重复点击
 *
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private int delayMillis = 500;

    private final String eventName = "OnClickEvent";

    public DebouncedClickListener(){

    }

    public DebouncedClickListener(int delayMillis){
        this.delayMillis = delayMillis;
    }

    /**
     * Implement this in your subclass instead of onClick
     * @param v The view that was clicked
     */
    public abstract void onDebouncedClick(View v);

    /**
     * Disabling the view before the callback drops taps during the delay. The view is re-enabled
     * after delayMillis even if onDebouncedClick disabled it.
     */
    @Override
    public void onClick(final View v) {
        v.setEnabled(false);
        onDebouncedClick(v);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, delayMillis);
    }

}
