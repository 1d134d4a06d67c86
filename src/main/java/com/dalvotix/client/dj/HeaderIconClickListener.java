package com.dalvotix.client.dj;

import android.view.View;

/**
 * The header icon of DJCollectionlistActivity is its back button.
 */
class HeaderIconClickListener implements View.OnClickListener {
    private final DJCollectionlistActivity activity;

    HeaderIconClickListener(DJCollectionlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClicked();
    }
}
