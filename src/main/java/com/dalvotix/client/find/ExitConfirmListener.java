package com.dalvotix.client.find;

import android.view.View;

/**
 * Confirm button of the leave dialog of the post screen: closes the screen.
 */
class ExitConfirmListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    ExitConfirmListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
