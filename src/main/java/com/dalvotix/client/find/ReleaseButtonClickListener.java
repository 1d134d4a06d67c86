/*
 * Hands the submit button's taps to the post screen's onSubmitClick, which does all the work.
 */
package com.dalvotix.client.find;

import android.view.View;

/**
 * Submit button of the post screen.
 */
class ReleaseButtonClickListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    ReleaseButtonClickListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onSubmitClick();
    }
}
