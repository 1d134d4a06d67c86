package com.dalvotix.client.doki.dialog;

import android.view.animation.Animation;

/**
 * An animation listener for the card flips of the reward dialogs that only acts when the
 * animation ends.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
