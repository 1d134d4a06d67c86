/*
 * A view that claims horizontal drags from its parent. On a move mostly along x, it tells the
 * parent not to intercept and consumes the event. Vertical moves leave interception allowed, so a
 * scrolling parent can take them. The start point is recorded on ACTION_DOWN, and every direction
 * is measured from it.
 */
package com.zaltatro.widget.viewpager3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StarView extends View {
    /**
     * Only compared for equality with getSwipeDirection's result.
     */
    private static final int SWIPE_BOTTOM = 98;
    private static final int SWIPE_LEFT = 108;
    private static final int SWIPE_RIGHT = 114;
    private static final int SWIPE_TOP = 116;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Interception is re-allowed at the start of every event, so a claim lasts only while
        // moves stay horizontal.
        getParent().requestDisallowInterceptTouchEvent(false);
        float nowX = ev.getX();
        float nowY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //处理滑动
                int direction = getSwipeDirection(nowX - downX, nowY - downY);
                if (SWIPE_LEFT == direction) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning without calling super keeps horizontal moves from reaching this
                    // view's own onTouchEvent.
                    return true;
                } else if (SWIPE_RIGHT == direction) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (SWIPE_TOP == direction) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (SWIPE_BOTTOM == direction) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // The down event still goes to super below.
                downX = nowX;
                downY = nowY;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int getSwipeDirection(float dx, float dy) {
        // Ties go to vertical: dx 10, dy -10 gives SWIPE_TOP, and so does no movement at all.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT;
        } else {
            return dy > 0 ? SWIPE_BOTTOM : SWIPE_TOP;
        }
    }
}
