package com.dalvotix.client.musicbox;

import android.view.View;

/**
 * The empty state of RankActivity: a tap hides it and loads the rank again.
 */
class RankEmptyClickListener implements View.OnClickListener {

    private final RankActivity activity;

    RankEmptyClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.showContent();
    }
}
