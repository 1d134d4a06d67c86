package com.dalvotix.client.musicbox;

import android.view.View;

/**
 * The reload state of RankActivity: a tap hides it and loads the rank again.
 */
class RankReloadClickListener implements View.OnClickListener {

    private final RankActivity activity;

    RankReloadClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setEnabled(false);
        activity.showContent();
    }
}
