/*
 * Plays a short press effect on a view, shrinking it to 80% on both axes and back over 300 ms, and
 * reports progress to the caller's listener.
 */
package com.dalvotix.client.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimaUtils {
    public static void showClickAnimation(View v, Animator.AnimatorListener animatorListener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keyframes 1.0, 0.8, 1.0 mean the view ends at its original size; X and Y share one
        // duration and run together.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", new float[]{1.0f, 0.8f, 1.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", new float[]{1.0f, 0.8f, 1.0f});
        scaleX.setDuration(300);
        scaleY.setDuration(300);
        animatorSet.playTogether(scaleX, scaleY);
        // The listener is attached before start, so it also receives the start callback.
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

}
