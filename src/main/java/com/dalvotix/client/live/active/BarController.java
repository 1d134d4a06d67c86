package com.dalvotix.client.live.active;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * A bar of the activity live room that the viewer shows and hides by tapping the video; showing
 * and hiding may fade, and the room drops taps during a fade.
 */
public abstract class BarController extends RoomController {
    private static final long FADE_MS = 300L;
    private boolean animating;
    /** How chat shows (LiveState mode) while the bar is up. */
    protected int liveMode;

    public BarController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isExpanded() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void show(boolean animate) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (animate) {
            fade(0f, 1f);
        }
    }

    public void hide() {
        if (view == null) {
            return;
        }
        fade(1f, 0f);
        view.setVisibility(View.GONE);
    }

    public void setLiveMode(int mode) {
        liveMode = mode;
    }

    /** Shows the room's current state on the bar. */
    public abstract void refresh();

    private void fade(float from, float to) {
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
        view.startAnimation(animation);
    }
}
