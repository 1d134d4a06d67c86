package com.dalvotix.client.play;

import com.zaltatro.android.player.PlaybackServiceUtil;

/**
 * Progress ticker of NewPlayActivity: refreshes the bars and times, then posts itself again a
 * second later for as long as the player plays. The activity removes it before posting it, so
 * only one copy is ever queued.
 */
class ProgressUpdateRunnable implements Runnable {

    private final NewPlayActivity activity;

    ProgressUpdateRunnable(NewPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.updateProgress();
        if (PlaybackServiceUtil.isPlaying()) {
            activity.getUiHandler().postDelayed(this, 1000L);
        }
    }
}
