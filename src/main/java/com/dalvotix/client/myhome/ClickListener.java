package com.dalvotix.client.myhome;

import android.view.View;

/**
 * Hands a click on to the screen that owns the views, so one screen can hand out its clicks
 * without being the views' listener itself.
 */
class ClickListener implements View.OnClickListener {
    private final View.OnClickListener target;

    ClickListener(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClick(v);
    }
}
