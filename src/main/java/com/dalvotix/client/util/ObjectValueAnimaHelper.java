/*
 * Static helpers that scale a view on X, Y or both axes through the given values over one
 * duration. Each call builds a new AnimatorSet, attaches the optional listener to that set and
 * starts it at once.
 */
package com.dalvotix.client.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class ObjectValueAnimaHelper {

    /**
     * The same values go to both animators, e.g. (1f, 1.2f, 1f) grows the view by 20% and returns
     * it to normal size. play().with() runs the two animators together, so the view keeps its
     * aspect ratio throughout. A non-null listener receives the set's events, not those of each
     * animator.
     */
    public static void scaleAni(View view, long duration, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator scaleYAnima = ObjectAnimator.ofFloat(view, "scaleY", values);
        ObjectAnimator scaleXAnima = ObjectAnimator.ofFloat(view, "scaleX", values);
        AnimatorSet animatorSet = new AnimatorSet();
        if(listener!=null)
        animatorSet.addListener(listener);
        animatorSet.play(scaleXAnima).with(scaleYAnima);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * Like scaleAni but animates only scaleY, so scaleX keeps its current value.
     */
    public static void scaleYAni(View view, long duration, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator scaleYAnima = ObjectAnimator.ofFloat(view, "scaleY", values);
        AnimatorSet animatorSet = new AnimatorSet();
        if(listener!=null)
            animatorSet.addListener(listener);
        animatorSet.play(scaleYAnima);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public static void scaleXAni(View view, long duration, Animator.AnimatorListener listener, float... values) {
        ObjectAnimator scaleXAnima = ObjectAnimator.ofFloat(view, "scaleX", values);
        AnimatorSet animatorSet = new AnimatorSet();
        if(listener!=null)
            animatorSet.addListener(listener);
        animatorSet.play(scaleXAnima);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
