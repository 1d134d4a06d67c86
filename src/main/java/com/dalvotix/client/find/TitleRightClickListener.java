package com.dalvotix.client.find;

import android.view.View;

/**
 * Right-hand title button of the post screen: publishes the post on the worker thread (message 13),
 * showing the loading dialog until the answer comes back.
 */
class TitleRightClickListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    TitleRightClickListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadingDialog.show();
        activity.sendEmptyBackgroundMessage(13);
    }
}
