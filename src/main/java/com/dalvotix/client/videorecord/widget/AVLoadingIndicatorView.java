/*
 * Draws a Drawable indicator inside the view's padding and starts or stops it when it is
 * Animatable. The view registers itself as the drawable's callback and accepts it in
 * verifyDrawable, so the drawable's own redraw requests repaint this view. Bounds are recomputed
 * whenever the indicator or the view size changes, and the animation is stopped when the view
 * leaves the window.
 */
package com.dalvotix.client.videorecord.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.widget.avi.indicators.BallPulseIndicator;

/**
 * A loading animation view: draws its indicator (a pulsing-balls BallPulseIndicator unless one is
 * set) inside its padding and runs it between start and stop. startLoading, startAnimating and
 * b() start it; stopLoading, stopAnimating and a() stop it.
 */
public class AVLoadingIndicatorView extends View {

    /**
     * Null until setIndicator or b() assigns one. b() then fills in a BallPulseIndicator.
     */
    private Drawable indicator;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing the current drawable does nothing. The old one loses its callback and is stopped, so
     * it can no longer animate or repaint this view.
     */
    public void setIndicator(Drawable d) {
        if (indicator == d) {
            return;
        }
        if (indicator != null) {
            indicator.setCallback(null);
            if (indicator instanceof Animatable) {
                ((Animatable) indicator).stop();
            }
        }
        indicator = d;
        if (d != null) {
            d.setCallback(this);
            // Bounds are set at once for a view that is already laid out. Before layout, width and
            // height are 0, and onSizeChanged corrects them later.
            updateBounds();
        }
        invalidate();
    }

    /**
     * A drawable that is not Animatable is only redrawn, never animated.
     */
    public void b() {
        if (indicator == null) {
            setIndicator(new BallPulseIndicator());
        }
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).start();
        }
        invalidate();
    }

    public void a() {
        if (indicator instanceof Animatable) {
            ((Animatable) indicator).stop();
        }
        invalidate();
    }

    /**
     * A 100x100 view with padding 10 on every side gets bounds (10, 10, 90, 90).
     */
    private void updateBounds() {
        if (indicator != null) {
            indicator.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check, invalidations and scheduled frames coming from the indicator would
        // be ignored by the view.
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation so it does not keep running once the view is off screen.
        a();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }
}
