/*
 * Extends RecyclerView so that, while no drag is active, a move is taken over only when it passes
 * the touch slop along a scrollable axis and outweighs the movement on the other axis. Cross-axis
 * moves are left to other views. Down and pointer-down events record the tracked pointer and its
 * start position, which later moves are compared against. When needInterceptTouch is set, the view
 * also asks its parent not to intercept and reports every touch event as handled.
 */
package com.dalvotix.client.active.funding.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BetterRecyclerView extends RecyclerView {
    private boolean needInterceptTouch = false;
    private int touchSlop;
    private int lastTouchX;
    private int lastTouchY;
    private int activePointerId;

    public BetterRecyclerView(Context context) {
        super(context);
        initTouchSlop();
    }

    public BetterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public BetterRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }


    private void initTouchSlop() {
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setNeedInterceptTouch(boolean needInterceptTouch) {
        this.needInterceptTouch = needInterceptTouch;
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // Mirrors RecyclerView's own slop choice so the local touchSlop matches the superclass. An
        // unknown constant logs a warning and leaves touchSlop unchanged.
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = vc.getScaledPagingTouchSlop();
                break;

            default:
                Log.w("RecyclerView", "setScrollingTouchSlop(): bad argument constant "
                        + slopConstant + "; using default value");
                break;
        }
        super.setScrollingTouchSlop(slopConstant);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true when the flag is set claims the event even if scrolling did not consume
        // it, so it is not passed back to ancestors.
        return super.onTouchEvent(event) || needInterceptTouch;
    }

    // A move is intercepted only once it passes the touch slop along a direction the layout manager can scroll.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        LayoutManager layoutManager = getLayoutManager();
        boolean canX = layoutManager.canScrollHorizontally();
        boolean canY = layoutManager.canScrollVertically();

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        if (needInterceptTouch){
            // This is requested on each intercept call, so ancestors stop intercepting for the
            // rest of the current gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);

                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                lastTouchX = (int)(event.getX() + 0.5f);
                lastTouchY = (int)(event.getY() + 0.5f);
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer becomes the tracked one, and its position replaces the
                // baseline.
                activePointerId = event.getPointerId(actionIndex);
                lastTouchX = (int)(event.getX(actionIndex) + 0.5f);
                lastTouchY = (int)(event.getY(actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE: {
                final int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    Log.e("RecyclerView", "Error processing scroll; pointer index for id " +
                            activePointerId + " not found. Did any MotionEvents get skipped?");
                    // When the tracked pointer is missing, the move is not intercepted.
                    return false;
                }

                final int x = (int) (event.getX(index) + 0.5f);
                final int y = (int) (event.getY(index) + 0.5f);
                int state= getScrollState();
                if (state != SCROLL_STATE_DRAGGING) {
                    // lastTouchX and lastTouchY are not updated on move, so dx and dy are measured
                    // from the down position. With touchSlop 8 and only horizontal scrolling, dx
                    // 12 and dy 5 start a scroll, while dx 5 and dy 12 do not.
                    final int dx =x - lastTouchX;
                    final int dy = y - lastTouchY;
                    boolean startScroll = false;
                    if (canX && Math.abs(dx) > touchSlop && Math.abs(dx)>Math.abs(dy)) {
                        startScroll=true;
                    }
                    if (canY && Math.abs(dy) > touchSlop && Math.abs(dy)>Math.abs(dx)) {
                        startScroll=true;
                    }
                    Log.d("MyRecyclerView", "canX:" + canX + "--canY" + canY + "--dx:" + dx + "--dy:"+ dy
                            + "--startScorll:" + startScroll + "--mTouchSlop" + touchSlop);
                    // Interception also requires the superclass to return true for this event.
                    return startScroll && super.onInterceptTouchEvent(event);
                }
                // Once a drag is already under way, the slop test is skipped and the superclass
                // decides.
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
