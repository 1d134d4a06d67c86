package com.dalvotix.client.find;

import android.view.View;

/**
 * Hint under the photo of the post screen: picks another photo.
 */
class ReleaseAvatarClickListener implements View.OnClickListener {

    private final FindDynamicReleaseActivity activity;

    ReleaseAvatarClickListener(FindDynamicReleaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onChangePhotoClick();
    }
}
