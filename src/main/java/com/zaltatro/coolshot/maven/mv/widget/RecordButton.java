/*
 * Shows a record button whose selected state swaps its image and runs an endless pulse. The pulse
 * is a ring bitmap drawn over the view, scaling up from its centre while fading out, once per
 * second. Selection state drives all of it: setSelected(true) positions the ring, creates the
 * animator once and starts it, and setSelected(false) cancels it and restores the idle image. The
 * animator is also cancelled on detach and restarted on re-attach if the button is still selected.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.coolshot.res.AppRes;

public class RecordButton extends ImageView {
    /**
     * Transform for the ring, rewritten on every frame and shared by setSelected and the animator
     * listener.
     */
    private final Matrix matrix = new Matrix();
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sets the idle image during construction.
        setSelected(false);
        bitmap = BitmapFactory.decodeResource(getResources(), AppRes.DrawableResources.coolshot_mv_playingkuo_pic);
    }

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null && isSelected()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            // Integer division runs before the float conversion, so the offset is a whole pixel.
            float left = (getWidth() - bitmap.getWidth()) / 2;
            float top = (getHeight() - bitmap.getHeight()) / 2;
            matrix.setTranslate(left, top);
            setImageResource(AppRes.DrawableResources.coolshot_mv_playing_pic);
            if (animator == null) {
                // Only the animated fraction is used, and it goes from 0 to 1 over each 1000 ms
                // cycle.
                animator = ValueAnimator.ofFloat(0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Offsets are recomputed on every frame because the view's size may change
                        // after selection.
                        float left = (getWidth() - bitmap.getWidth()) / 2;
                        float top = (getHeight() - bitmap.getHeight()) / 2;
                        // reset
                        matrix.setTranslate(left, top);
                        float fraction = valueAnimator.getAnimatedFraction();
                        // Scale runs from 0.95 to 1.2 around the ring's centre while alpha falls
                        // from 255 to 0; at fraction 0.5 that is scale 1.075 and alpha 127.
                        matrix.postScale((0.25f * fraction + 0.95f), (0.25f * fraction + 0.95f),
                                left + bitmap.getWidth() / 2, top + bitmap.getHeight() / 2);
                        paint.setAlpha((int) ((1 - fraction) * 255));
                        invalidate();
                    }
                });
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(1000);
            }
            animator.start();
        } else {
            if (animator != null) {
                animator.cancel();
            }
            setImageResource(AppRes.DrawableResources.coolshot_select_mv_record_btn);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The ring is drawn after the view's own content so that it lies on top.
        if (isSelected()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
