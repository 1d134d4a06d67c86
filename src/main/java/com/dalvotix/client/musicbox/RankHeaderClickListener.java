package com.dalvotix.client.musicbox;

import android.os.Message;
import android.view.View;

import com.dalvotix.client.R;

/**
 * The header buttons of RankActivity: "play all" plays the loaded songs from the first and counts
 * the play (8196); share hands the button to the page as message 8195.
 */
class RankHeaderClickListener implements View.OnClickListener {

    private final RankActivity activity;

    RankHeaderClickListener(RankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.allPlayButton) {
            activity.playAll(null);
            activity.sendEmptyUiMessage(8196);
        } else if (v.getId() == R.id.shareButton) {
            Message msg = Message.obtain();
            msg.what = 8195;
            msg.obj = v;
            activity.sendUiMessage(msg);
        }
    }
}
