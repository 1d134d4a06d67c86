/*
 * An image view that acts as a nested-scrolling child, so vertical drags on it can move a
 * nested-scrolling parent. On each move it offers the drag to the parent first, then reports any
 * downward remainder. It shifts a copy of the event by how far the view moved in the window before
 * passing it to the superclass. A nested scroll starts on down and stops on up or cancel. All
 * NestedScrollingChild methods log and delegate to a NestedScrollingChildHelper.
 */
package com.dalvotix.client.widget.StickyNavLayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 支持深度滑动
 */
public class ZoomImageView extends FrescoDraweeView implements NestedScrollingChild {

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);

    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The pointer whose velocity is read on up; it starts at -1 and changes on down and whenever
     * another pointer goes down.
     */
    private int activePointerId = -1;
    /**
     * Scaled to the device by ViewConfiguration in the constructor; the maximum caps the computed
     * velocity.
     */
    private final int minFlingVelocity, maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private int lastY;
    /**
     * Passed as offsetInWindow, so it receives how far this view moved in the window during a
     * dispatch, not a consumed distance.
     */
    private final int[] consumedOffsets = new int[2];
    /**
     * Passed as the consumed array of dispatchNestedPreScroll, so index 1 holds the dy the parent
     * used.
     */
    private final int[] nestedOffsets = new int[2];
    private NestedScrollingChildHelper nestedHelper;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy is kept because the original event is shifted below; on a move the copy gets only
        // that move's window shifts before super.onTouchEvent, and every call recycles it.
        MotionEvent eventRest = MotionEvent.obtain(event);
        boolean result = false;
        int action = MotionEventCompat.getActionMasked(event);
        // Resetting first makes the shift applied below zero on down, so lastY starts at the raw
        // touch y.
        if (action == MotionEvent.ACTION_DOWN) {
            totalOffsetY = 0;
        }
        // Read before the shift, so y is the raw position within the view.
        int y = (int) event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(event);
        event.offsetLocation(0, totalOffsetY);
        final int index = MotionEventCompat.getActionIndex(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                KGLog.e("MyViewTest", "ACTION_DOWN  result:" + true);
                result = true;

            }
            break;

            case MotionEvent.ACTION_MOVE: {
                KGLog.e("MyViewTest", "ACTION_MOVE");
                int dy = lastY - y;
                // If the parent takes 30 of a 40 px drag, dy drops to 10, and the window shift is
                // added to both the copy and the running total.
                if (dispatchNestedPreScroll(0, dy, nestedOffsets, consumedOffsets)) {
                    dy -= nestedOffsets[1];
                    eventRest.offsetLocation(0, consumedOffsets[1]);
                    totalOffsetY += consumedOffsets[1];
                }


                int beforeY = getScrollY();
                // Subtracting the window shift keeps the next dy in step with the view's new
                // position, so movement caused by the parent is not counted again as finger
                // travel.
                lastY = y - consumedOffsets[1];
                // Only downward drags report a remainder: with scrollY 0 and dy -30, afterY is 0,
                // so 0 is sent as consumed and -30 as unconsumed.
                if (dy < 0) {
                    int afterY = Math.max(0, beforeY + dy);
                    int myUnconsumed = dy - (afterY - beforeY);
                    if (dispatchNestedScroll(0, afterY - beforeY, 0, myUnconsumed, consumedOffsets)) {
                        lastY -= consumedOffsets[1];
                        eventRest.offsetLocation(0, consumedOffsets[1]);
                        totalOffsetY += consumedOffsets[1];
                    }
                }

                result = super.onTouchEvent(eventRest);
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                KGLog.e("MyViewTest", "ACTION_POINTER_DOWN");
                activePointerId = event.getPointerId(index);

            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                KGLog.e("MyViewTest", "ACTION_CANCEL");
                stopNestedScroll();
                result = super.onTouchEvent(event);
            }
            break;
            case MotionEvent.ACTION_UP:
                KGLog.e("MyViewTest", "ACTION_UP");

                // Units of 1000 give pixels per second, capped at maxFlingVelocity; the signs are
                // flipped so positive values follow the scroll direction, not the finger's.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float xvel = -VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
                final float yvel = -VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                KGLog.e("MyViewTest", "xvel  :" + xvel + "   yvel :" + yvel);
                // Clears the tracker for the next gesture and ends the nested scroll started on
                // down.
                resetTracking();
                break;
        }
        eventRest.recycle();
        return result;
    }

    /**
     * Sum of the window shifts in the current gesture, added to each incoming event so its
     * coordinates match where the gesture began.
     */
    private int totalOffsetY;

    private void resetTracking() {
        if (velocityTracker != null)
            velocityTracker.clear();
        stopNestedScroll();
    }


    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        KGLog.e("MyViewTest", "setNestedScrollingEnabled");
        nestedHelper.setNestedScrollingEnabled(enabled);
    }


    @Override
    public boolean isNestedScrollingEnabled() {
        KGLog.e("MyViewTest", "isNestedScrollingEnabled");
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        KGLog.e("MyViewTest", "startNestedScroll");
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        KGLog.e("MyViewTest", "stopNestedScroll");
        nestedHelper.stopNestedScroll();
    }


    @Override
    public boolean hasNestedScrollingParent() {
        KGLog.e("MyViewTest", "hasNestedScrollingParent");
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        KGLog.e("MyViewTest", "dispatchNestedScroll");
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        KGLog.e("MyViewTest", "dispatchNestedPreScroll");
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        KGLog.e("MyViewTest", "dispatchNestedFling");
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        KGLog.e("MyViewTest", "dispatchNestedPreFling");
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
