package com.dalvotix.client.localmusic;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * The magnifying glass of the scan page: while scanning it circles around the centre of the scan
 * background, on a circle sized by {@link #layoutArc(int, int)}.
 */
public class ScanIcon extends ImageView {
    private float radius;
    private ValueAnimator animator;

    public ScanIcon(Context context) {
        super(context);
    }

    public ScanIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the circle from the size of the background the glass moves over (a quarter of its smaller side). */
    public void layoutArc(int width, int height) {
        radius = Math.min(width, height) / 4f;
    }

    public void start() {
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            animator.setDuration(2000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float angle = (float) animation.getAnimatedValue();
                    setTranslationX((float) (radius * Math.cos(angle)));
                    setTranslationY((float) (radius * Math.sin(angle)));
                }
            });
        }
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        setTranslationX(0);
        setTranslationY(0);
    }
}
