/*
 * Three infinitely repeating animators each write one ball's scale into a shared array and
 * invalidate the drawable. draw reads that array to scale each ball in place. All three balls
 * share one paint, so alpha and the colour filter apply to all of them.
 */
package com.zaltatro.framework.widget.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载动画：三个小球依次缩放（脉动），作为 Drawable 画在加载视图里
 */
public class BallPulseIndicator extends Drawable implements Animatable {

    private static final int BALLS = 3;
    private static final float SPACE = 4f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] scales = {1f, 1f, 1f};
    private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

    public BallPulseIndicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Start delays of 120, 240 and 360 ms make the balls shrink one after another. A
        // ValueAnimator applies its start delay only before the first cycle, so the offsets hold
        // across repeats.
        int[] delays = {120, 240, 360};
        for (int i = 0; i < BALLS; i++) {
            final int index = i;
            // Each 750 ms cycle goes from full size down to 0.3 and back to full size.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(750);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(delays[i]);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each listener writes only its own slot, then invalidateSelf asks the
                    // drawable's callback to redraw.
                    scales[index] = (Float) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            animators.add(animator);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        // Three diameters and two gaps fill the smaller side: a side of 100 gives a radius of (100
        // - 8) / 6 ≈ 15.3, and 3 × 30.7 + 8 ≈ 100.
        float radius = (Math.min(width, height) - SPACE * 2) / 6;
        // x is the first ball's centre, one diameter plus one gap left of the middle, so the
        // middle ball sits on the centre of the bounds.
        float x = bounds.left + width / 2 - (radius * 2 + SPACE);
        float y = bounds.top + height / 2;
        for (int i = 0; i < BALLS; i++) {
            canvas.save();
            float cx = x + i * (radius * 2 + SPACE);
            canvas.translate(cx, y);
            // Scaling after translating shrinks each ball around its own centre rather than the
            // canvas origin.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the space around and between the balls is left
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Keeps a second call from restarting the animators mid-cycle.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        for (ValueAnimator animator : animators) {
            // end jumps each animator to its final value, which is 1, so the balls are left at
            // full size.
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        for (ValueAnimator animator : animators) {
            // isStarted is already true during the start delay, so the drawable counts as running
            // as soon as start is called.
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }
}
