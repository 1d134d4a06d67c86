package com.dalvotix.client.play;

import android.view.animation.Animation;

/**
 * Opening animation of PlayActivity's play list panel: the panel and the dimmed overlay show as
 * it starts.
 */
class ShowListAnimationListener implements Animation.AnimationListener {

    private final PlayActivity activity;

    ShowListAnimationListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.showOverlay();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
