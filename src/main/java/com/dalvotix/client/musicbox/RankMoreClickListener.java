package com.dalvotix.client.musicbox;

import android.view.View;

import com.dalvotix.client.util.ToolUtils;

/**
 * The title bar's right button of RankActivity, which shows the playing bars: opens the player.
 */
class RankMoreClickListener implements View.OnClickListener {

    private final RankActivity activity;

    RankMoreClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ToolUtils.toPlayActivity(activity);
    }
}
