package com.dalvotix.client.dj;

import android.view.View;

/**
 * The first state page of MySongListActivity (error, no result, no network): a tap hides it and
 * loads the song lists again.
 */
class OnFirstEntryClickListener implements View.OnClickListener {

    private final MySongListActivity activity;

    OnFirstEntryClickListener(MySongListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopLoading();
    }
}
