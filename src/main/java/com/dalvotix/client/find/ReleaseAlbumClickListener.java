package com.dalvotix.client.find;

import android.view.View;

/**
 * Chosen photo of the post screen: opens its preview.
 */
class ReleaseAlbumClickListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    ReleaseAlbumClickListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPhotoPreviewClick();
    }
}
