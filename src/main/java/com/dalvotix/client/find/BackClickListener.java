package com.dalvotix.client.find;

import android.view.View;

/**
 * Back button of the post screen: asks before dropping what was written.
 */
class BackClickListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    BackClickListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmExit();
    }
}
