package com.dalvotix.client.play;

import android.view.animation.Animation;

/**
 * Closing animation of PlayActivity's play list panel: the panel and the overlay go once it has
 * run.
 */
class HideListAnimationListener implements Animation.AnimationListener {

    private final PlayActivity activity;

    HideListAnimationListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.hideOverlay();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
