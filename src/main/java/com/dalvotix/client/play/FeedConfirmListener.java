package com.dalvotix.client.play;

import android.view.View;

/**
 * "投喂" button of NewPlayActivity's feed dialog (answer 1006 of the download permission): the
 * user agrees to give the beans, so the download itself is requested; its answer (message
 * 458753) opens the quality choice, or the balance dialog when the beans do not suffice.
 */
class FeedConfirmListener implements View.OnClickListener {

    private final NewPlayActivity activity;

    FeedConfirmListener(NewPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.feedDialog.dismiss();
        activity.requestDownloadUrl(activity.currentSong);
    }
}
