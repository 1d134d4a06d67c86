/*
 * Turns a SeekBar on its side. Measuring and size callbacks swap width and height, drawing rotates
 * the canvas by -90 degrees, and touches map the finger's vertical position to progress, with 0 at
 * the bottom and max at the top. When marked as inside a scrolling container, a press does not
 * start a drag at once: only a move past the touch slop does, and from then on the parent is asked
 * not to intercept. After every progress change, including those made in code, the current size is
 * fed through onSizeChanged again.
 */
package com.zaltatro.coolshot.maven.mv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    /**
     * True from the start of a drag until the up event; while true, move events set progress
     * directly.
     */
    private boolean dragging;
    /**
     * When true, ACTION_DOWN only records the y position, and dragging waits until the finger
     * passes the slop.
     */
    private boolean inScrollingContainer;
    /**
     * Added to the computed progress only when the touch falls inside the padded track; left at 0
     * unless set from this package.
     */
    float progressOffset;
    /**
     * How far, in pixels, a finger may move before the move counts as a drag.
     */
    private int touchSlop;
    /**
     * Y of the last down event seen while inside a scrolling container; move events are compared
     * against it.
     */
    private float touchDownY;

    public VerticalSeekBar(Context context) {
        super(context);
        this.inScrollingContainer = false;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inScrollingContainer = false;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inScrollingContainer = false;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isInScrollingContainer() {
        return this.inScrollingContainer;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    // Width and height are swapped because the bar is drawn rotated by 90 degrees
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the measured size back, so the view's height
        // becomes the length of the bar and its width the thickness.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The -90 degree rotation turns the bar's left-to-right into bottom-to-top, and the
        // translate by -height brings the rotated drawing back into the view's bounds.
        canvas.rotate(-90.0f);
        canvas.translate((float) (-getHeight()), 0.0f);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches, so they can reach other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Inside a scroller a press may be the start of a scroll, so only the start y is
                // kept and the parent can still take the gesture.
                if (isInScrollingContainer()) {
                    this.touchDownY = event.getY();
                    break;
                }
                setPressed(true);
                invalidate();
                startDragging();
                setProgressFromTouch(event);
                disallowParentIntercept();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                // A tap that never became a drag, which only happens inside a scrolling container,
                // still sets progress once at the lift position.
                if (!this.dragging) {
                    startDragging();
                    setProgressFromTouch(event);
                    stopDragging();
                } else {
                    setProgressFromTouch(event);
                    stopDragging();
                    setPressed(false);
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    setProgressFromTouch(event);
                } else if (Math.abs(event.getY() - this.touchDownY) > ((float)this.touchSlop)) {
                    setPressed(true);
                    invalidate();
                    startDragging();
                    setProgressFromTouch(event);
                    disallowParentIntercept();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Every action is reported as consumed, including cancel and others that match no case and
        // change nothing.
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        float scale;
        int height = getHeight();
        int paddingTop = getPaddingTop();
        // Length of the track between the top and bottom padding.
        int available = (height - paddingTop) - getPaddingBottom();
        int y = (int) event.getY();
        float progress = 0.0f;
        // Touches below the bottom padding edge clamp to 0 and touches above the top padding edge
        // clamp to max; in between the fraction grows toward the top, e.g. height 500 with 50px
        // padding each side gives available 400, and y=150 gives (400-150+50)/400 = 0.75, so with
        // max 100 the progress is 75 plus progressOffset.
        if (y > height - getPaddingBottom()) {
            scale = 0.0f;
        } else if (y < paddingTop) {
            scale = 1.0f;
        } else {
            scale = (float) ((available - y) + paddingTop) / available;
            progress = this.progressOffset;
        }
        // The sum is truncated toward zero before it is set.
        setProgress((int) ((((float) getMax()) * scale) + progress));
    }

    void startDragging() {
        this.dragging = true;
    }

    void stopDragging() {
        this.dragging = false;
    }

    /**
     * Once a drag has begun, a scrolling parent must not steal the rest of the gesture.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Progress set in code also refreshes the swapped size, keeping the rotated bar in step
        // with the new value.
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
