/*
 * Animates one bound view between two window positions. The caller binds the view, sets both
 * positions, then calls play, which moves and fades the view over 800 ms and hides it at the end.
 * Both positions are the window origin until they are set.
 */
package com.dalvotix.client.live.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Flies the view it is bound to from a start point to an end point on the screen (window
 * coordinates), fading out, then hides it again.
 */
public class PraisePopup {
    private static final long DURATION_MS = 800L;

    private final Activity activity;
    private View view;
    private int[] start = {0, 0};
    private int[] end = {0, 0};

    public PraisePopup(Activity activity) {
        this.activity = activity;
    }

    public void bindView(View view) {
        this.view = view;
    }

    /**
     * The caller's array is kept rather than copied, so changing it later changes the next play.
     */
    public void setStartPosition(int[] position) {
        start = position;
    }

    public void setEndPosition(int[] position) {
        end = position;
    }

    public void play() {
        if (view == null || activity.isFinishing()) {
            return;
        }
        // TranslateAnimation offsets are measured from where the view is laid out, so the window
        // points become deltas from the view's own window position. A view at (100,200) with start
        // (150,260) and end (150,60) moves from (+50,+60) to (+50,-140).
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(start[0] - origin[0], end[0] - origin[0],
                start[1] - origin[1], end[1] - origin[1]));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        // The duration is set on the whole set, so the move and the fade both take 800 ms.
        set.setDuration(DURATION_MS);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the view's space in the layout, so the views around it do not
                // shift.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The view is shown first so the animation can be seen, since the end of the animation
        // hides it again.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }
}
