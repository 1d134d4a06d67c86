package com.dalvotix.client.play;

import android.view.ViewTreeObserver;

import com.zaltatro.android.player.PlaybackServiceUtil;

/**
 * First layout of NewPlayActivity's play button: a popup can only be anchored to a view that is
 * laid out, so the seek bubble over the progress bar is shown here when a song is already
 * playing. It listens once.
 */
class PlayButtonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final NewPlayActivity activity;

    PlayButtonLayoutListener(NewPlayActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        activity.playButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        if (PlaybackServiceUtil.isPlaying()) {
            activity.showSeekBubble(activity.progressBar);
        }
    }
}
