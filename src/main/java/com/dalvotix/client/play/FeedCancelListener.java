package com.dalvotix.client.play;

import android.view.View;

/**
 * "放弃" button of NewPlayActivity's feed dialog: closes it, nothing is downloaded.
 */
class FeedCancelListener implements View.OnClickListener {

    private final NewPlayActivity activity;

    FeedCancelListener(NewPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.feedDialog.dismiss();
    }
}
