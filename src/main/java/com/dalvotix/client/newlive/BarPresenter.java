/*
 * Shows and hides the room part's logic view and can fade it with a 300 ms alpha animation. The
 * animation listener keeps a flag that is true while a fade runs, so the room can drop taps until
 * it ends. Showing and hiding do nothing when the part has no view.
 */
package com.dalvotix.client.newlive;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * A bar of the video live room that the viewer shows and hides by tapping the video; showing and
 * hiding may fade, and taps during a fade are dropped by the room.
 */
abstract class BarPresenter extends RoomPartPresenter {
    private static final long FADE_MS = 300L;
    /**
     * Set true when any fade starts and false when it ends; both fade directions share it.
     */
    private boolean animating;

    BarPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isBarShowing() {
        View bar = getLogicView();
        // Counts as showing only when VISIBLE; INVISIBLE, GONE or no view all read as hidden.
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    public void showBar(boolean animate) {
        View bar = getLogicView();
        if (bar == null) {
            return;
        }
        bar.setVisibility(View.VISIBLE);
        if (animate) {
            // Without animate the bar simply appears and the animating flag is not touched.
            fade(bar, 0f, 1f);
        }
    }

    public void hideBar() {
        View bar = getLogicView();
        if (bar == null) {
            return;
        }
        fade(bar, 1f, 0f);
        bar.setVisibility(View.GONE);
    }

    private void fade(View bar, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_MS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bar.startAnimation(animation);
    }
}
