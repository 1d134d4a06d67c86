/*
 * Detects a horizontal swipe across this layout and reports it to an OnSwipeListener as previous
 * or next, without taking the gesture away from its children. onInterceptTouchEvent and
 * onTouchEvent feed the same VelocityTracker and drag state. A down records the start point, each
 * move checks whether a horizontal drag has begun, and an up decides whether the drag was long and
 * fast enough to count. The intercept path returns FrameLayout's own answer, so children keep
 * receiving events.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zaltatro.svcommon.utils.KGSvLog;

public class ScrollChangeFilterLayout extends FrameLayout{

    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private final float invalidPosition = -1f;
    private int touchSlop;
    /**
     * This is the minimum finger travel, in dp, between down and up for a swipe; initialize
     * converts it to pixels, e.g. 75px at density 3.
     */
    private final int baseDistanceDp = 25;
    private int flingDistance;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private float downX = -1f;
    private float downY = -1f;
    private float lastX = -1f;
    private float lastY = -1f;
    private boolean slidingEnabled = true;
    private boolean dragging;
    private OnSwipeListener swipeListener;

    public interface OnSwipeListener{
        void onSwipePrevious();
        void onSwipeNext();
    }

    public ScrollChangeFilterLayout(Context context) {
        this(context,null);
    }

    public ScrollChangeFilterLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ScrollChangeFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragging = false;
        initialize(context);
    }

    private void initialize(Context context){
        velocityTracker = VelocityTracker.obtain();
        scroller = new Scroller(context);
        ViewConfiguration cViewConfig = ViewConfiguration.get(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The paging slop is the distance a horizontal move must pass before a drag counts as
        // started.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(cViewConfig);
        this.minFlingVelocity = cViewConfig.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = cViewConfig.getScaledMaximumFlingVelocity();
        this.flingDistance = (int)(baseDistanceDp * density);
    }

    private void trackVelocity(MotionEvent ev){
        // The tracker is recycled on detach, so it is recreated here if the view receives events
        // again.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void endDrag(float x){
        KGSvLog.d("ScrollChangeFilterLayout", "endDrag: mIsDragging=" + dragging + " isMoreThanFlingDistance" + (Math.abs(x - downX) > flingDistance));
        // A swipe needs both distance and speed: travel of more than flingDistance from the down
        // point, and an x velocity above the system minimum.
        if (dragging && Math.abs(x - downX) > flingDistance) {
            // Velocity is computed in pixels per second and capped at the maximum fling velocity.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

            float xV = velocityTracker.getXVelocity();
            KGSvLog.d("ScrollChangeFilterLayout", "endDrag: xV=" + xV + " mMinV=" + minFlingVelocity);
            if (Math.abs(xV) > minFlingVelocity) {
                final OnSwipeListener listener = swipeListener;
                if(listener != null){
                    // A positive velocity means the finger moved right, which reports previous; a
                    // leftward move reports next, and a velocity of exactly 0 reports nothing.
                    if (xV > 0) {
                        listener.onSwipePrevious();
                    } else if (xV < 0) {
                        listener.onSwipeNext();
                    }
                }
            }
        }
        // Resets the positions and clears dragging so the next gesture starts fresh.
        lastX = downX = -1f;
        lastY = downY = -1f;
        dragging = false;
    }

    private void recordDownPosition(MotionEvent ev){
        dragging = false;
        lastX = downX = ev.getX();
        lastY = downY = ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When sliding is disabled, both handlers defer to FrameLayout and no tracking happens.
        if(!slidingEnabled){
            return super.onInterceptTouchEvent(event);
        }
        trackVelocity(event);

        final int action = event.getAction();
        KGSvLog.d("ScrollChangeFilterLayout", "onInterceptTouchEvent: action=" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordDownPosition(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag(event.getX());
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void checkDragStart(MotionEvent event){
        final float x = event.getX();
        final float dx = Math.abs(x - lastX);
        final float y = event.getY();
        final float dy = Math.abs(y - lastY);
        if (!dragging) {
            // lastX and lastY stay at the down point until a drag starts, so dx and dy measure
            // total travel from that point. A drag starts only when this travel is more horizontal
            // than vertical and beyond touchSlop.
            if (dx > dy && dx > touchSlop) {
                dragging = true;
                lastX = x;
                lastY = y;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!slidingEnabled){
            return super.onTouchEvent(event);
        }
        trackVelocity(event);
        final int action = event.getAction();
        KGSvLog.d("ScrollChangeFilterLayout", "onTouchEvent: action=" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                recordDownPosition(event);
                // Returning true on down means that, when no child consumed the gesture, the later
                // moves and the up are delivered here.
                return true;
            case MotionEvent.ACTION_UP:
                if(dragging){
                    endDrag(event.getX());
                }else{
                    // An up with no drag in progress is treated as a tap.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public void setChangeFilterListener(OnSwipeListener listener){
        this.swipeListener = listener;
    }
}
