package com.dalvotix.client.find;

import android.view.View;

/**
 * Photo placeholder of the post screen: opens the photo picker.
 */
class ReleaseViewClickListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    ReleaseViewClickListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onAddPhotoClick();
    }
}
