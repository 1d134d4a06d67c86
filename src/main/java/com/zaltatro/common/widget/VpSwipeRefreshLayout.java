/*
 * SwipeRefreshLayout that leaves clearly horizontal drags to its children, so a horizontal pager
 * inside it can page. When a move passes the touch slop horizontally and is more horizontal than
 * vertical, it stops intercepting for the rest of that gesture. Up or cancel clears that state,
 * and each down records a new start point.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downY;
    private float downX;
    private boolean isDragging;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Latched for the rest of the gesture so a drag that later turns vertical cannot
                // start a refresh.
                if (isDragging) {
                    return false;
                }
                final float y = ev.getY();
                final float xDiff = Math.abs(ev.getX() - downX);
                final float yDiff = Math.abs(y - downY);
                // With slop 16, dx 20 and dy 5 the child keeps the drag; with dx 20 and dy 30 the
                // decision falls to SwipeRefreshLayout.
                if (xDiff > touchSlop && xDiff > yDiff) {
                    isDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
