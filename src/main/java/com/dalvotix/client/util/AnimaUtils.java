package com.dalvotix.client.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.animation.core.AnimationEvents;
import com.animation.core.AnimationSet;
import com.animation.core.ObjectAnimation;

public class AnimaUtils {
    public static void showClickAnimation(View v, AnimationEvents.Listener animatorListener) {
        AnimationSet animatorSet = new AnimationSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimation scaleX = ObjectAnimation.ofFloat(v, "scaleX", new float[]{1.0f, 0.8f, 1.0f});
        ObjectAnimation scaleY = ObjectAnimation.ofFloat(v, "scaleY", new float[]{1.0f, 0.8f, 1.0f});
        scaleX.setDuration(300);
        scaleY.setDuration(300);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

}
