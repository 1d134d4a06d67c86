package com.dalvotix.client.dj;

import android.view.View;

/**
 * The play entry (R.id.collection) of DJCollectionlistActivity opens the play page.
 */
class CollectionClickListener implements View.OnClickListener {
    private final DJCollectionlistActivity activity;

    CollectionClickListener(DJCollectionlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPlayEntryClicked();
    }
}
