/*
 * Holds one int step in 0..stepCount and draws three things: the track between the left and right
 * padding (each inset by the thumb radius), the filled part up to the thumb, and the thumb. A
 * touch x becomes a step through stepAt. moveTo stores it, redraws and reports onRangeChanging
 * only when the step changed. Every reported range has 0 as its minimum and valueOf(currentStep)
 * as its maximum. The setters clamp their input so stepCount never reaches 0, since it is the
 * divisor in valueOf and onDraw.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with one thumb that moves in whole steps (stepCount steps over the bar). The
 * range it reports runs from 0 to the thumb's value, which is the step scaled to
 * absoluteMaxValue. A drag reports touch down, range start, changing values, the released value,
 * the final value and touch up.
 */
public class CustomRangeSeekBar extends View {

    /** Told how the user moves the thumb. */
    public interface ThumbListener {
        void onTouchDown();

        void onRangeStart(Number minValue, Number maxValue);

        void onRangeReleased(Number minValue, Number maxValue);

        void onTouchUp();

        void onRangeChanging(Number minValue, Number maxValue);

        void onRangeChanged(Number minValue, Number maxValue);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ThumbListener thumbListener;
    private int absoluteMaxValue = 100;
    /**
     * At least 1 after setStepCount.
     */
    private int stepCount = 100;
    /**
     * Kept within 0..stepCount by setCurrentStep, setStepCount and stepAt.
     */
    private int currentStep;
    /**
     * 8dp. It also insets both track ends so the whole thumb circle fits inside the padding.
     */
    private float thumbRadius;

    public CustomRangeSeekBar(Context context) {
        this(context, null);
    }

    public CustomRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(Color.rgb(0x00, 0xbb, 0xb3));
        rangePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setThumbListener(ThumbListener listener) {
        this.thumbListener = listener;
    }

    public void setAbsoluteMaxValue(int absoluteMaxValue) {
        this.absoluteMaxValue = Math.max(0, absoluteMaxValue);
        invalidate();
    }

    public void setStepCount(int stepCount) {
        this.stepCount = Math.max(1, stepCount);
        // Shrinking the step count pulls the thumb to the new last step, so it is not drawn past
        // the track end. For example, step 80 with the count set to 50 becomes step 50.
        currentStep = Math.min(currentStep, this.stepCount);
        invalidate();
    }

    /** Moves the thumb to the step without telling the listener. */
    public void setCurrentStep(int step) {
        currentStep = Math.max(0, Math.min(step, stepCount));
        invalidate();
    }

    private int valueOf(int step) {
        // The long product avoids int overflow for large maxima, and the division truncates. For
        // example, step 33 with max 1000 and count 100 gives 330; step 1 with max 10 and count 3
        // gives 3.
        return (int) ((long) step * absoluteMaxValue / stepCount);
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private int stepAt(float x) {
        float width = trackEnd() - trackStart();
        // Before layout, or when padding and thumb leave no room, the thumb stays where it is.
        if (width <= 0) {
            return currentStep;
        }
        // Touches beyond either end pin to step 0 or stepCount, and rounding picks the nearest
        // step. For example, width 200, 101px past the start and count 100 give 0.505 × 100, which
        // rounds to 51.
        float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / width));
        return Math.round(fraction * stepCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float start = trackStart();
        float end = trackEnd();
        float thumbX = start + (end - start) * currentStep / stepCount;
        canvas.drawLine(start, cy, end, cy, trackPaint);
        canvas.drawLine(start, cy, thumbX, cy, rangePaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (thumbListener != null) {
                    thumbListener.onTouchDown();
                    // Reports the value from before this touch, because moveTo runs only
                    // afterwards.
                    thumbListener.onRangeStart(0, valueOf(currentStep));
                }
                moveTo(stepAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(stepAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel also moves to the event's x and reports release and change, just as an up
            // does.
            case MotionEvent.ACTION_CANCEL:
                moveTo(stepAt(event.getX()));
                if (thumbListener != null) {
                    thumbListener.onRangeReleased(0, valueOf(currentStep));
                    thumbListener.onRangeChanged(0, valueOf(currentStep));
                    thumbListener.onTouchUp();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int step) {
        // An unchanged step neither redraws nor reports onRangeChanging.
        if (step == currentStep) {
            return;
        }
        currentStep = step;
        invalidate();
        if (thumbListener != null) {
            thumbListener.onRangeChanging(0, valueOf(currentStep));
        }
    }
}
