package com.dalvotix.client.dj;

import android.view.View;

/**
 * The second state page of MySongListActivity (error, no result, no network): a tap hides it and
 * loads the song lists again.
 */
class OnSecondEntryClickListener implements View.OnClickListener {

    private final MySongListActivity activity;

    OnSecondEntryClickListener(MySongListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopLoading();
    }
}
