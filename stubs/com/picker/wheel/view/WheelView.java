// Stand-in for the options picker (com.picker.wheel, not served by Maven Central): only the members this project calls.
package com.picker.wheel.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A wheel of text items: five rows shown, the middle one chosen; drag or fling to turn it. */
class WheelView extends View {
    private static final int ROWS = 5;

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerColor = Color.BLACK;
    private int outerColor = Color.GRAY;
    /** Position of the wheel, in items: 2.0 shows item 2 in the middle. */
    private float position;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator settle;
    private Runnable onSettled;
    /** Height of a row, as a multiple of the text size. */
    private float rowFactor = 2.2f;

    WheelView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    void setItems(List<?> list) {
        items.clear();
        if (list != null) {
            for (Object o : list) {
                items.add(String.valueOf(o));
            }
        }
        position = 0;
        requestLayout();
        invalidate();
    }

    void setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    void setCenterColor(int color) {
        centerColor = color;
        invalidate();
    }

    void setOuterColor(int color) {
        outerColor = color;
        invalidate();
    }

    void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /** Turns the wheel to the item at index, or to the last one when there are fewer items. */
    void setSelected(int index) {
        position = items.isEmpty() ? 0 : Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    /** Row spacing as Android-PickerView counts it: 1.6 gives the default row height. */
    void setLineSpacingMultiplier(float multiplier) {
        rowFactor = multiplier * 1.375f;
        requestLayout();
        invalidate();
    }

    /** Run each time the wheel comes to rest on an item. */
    void setOnSettledListener(Runnable listener) {
        onSettled = listener;
    }

    int getSelected() {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(Math.round(position), items.size() - 1));
    }

    private float itemHeight() {
        return textPaint.getTextSize() * rowFactor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int chosen = getSelected();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int first = (int) Math.floor(position) - ROWS / 2 - 1;
        int last = (int) Math.ceil(position) + ROWS / 2 + 1;
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            float y = centerY + (i - position) * itemHeight;
            textPaint.setColor(i == chosen ? centerColor : outerColor);
            canvas.drawText(items.get(i), centerX, y + baseline, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, dividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) {
                    settle.cancel();
                }
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                position -= (event.getY() - lastY) / itemHeight();
                position = Math.max(-0.5f, Math.min(position, items.size() - 0.5f));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                float target = Math.round(position - velocity * 0.15f / itemHeight());
                settleTo(Math.max(0, Math.min(target, items.size() - 1)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void settleTo(float target) {
        settle = ValueAnimator.ofFloat(position, target);
        settle.setDuration(250);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled && onSettled != null) {
                    onSettled.run();
                }
            }
        });
        settle.start();
    }
}
