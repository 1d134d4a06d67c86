/*
 * A RecyclerView subclass that declines to intercept a drag whose main direction its layout
 * manager cannot scroll, so the gesture is left to be handled elsewhere. ACTION_DOWN stores the
 * start point that each later ACTION_MOVE measures against.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvotix.client.play.widget.RecyclerView;

public class ChildRecyclerView extends RecyclerView {
    private float downX = 0f;
    private float downY = 0f;
    private boolean dispatchCancel = false;

    public ChildRecyclerView(Context context) {
        super(context);
    }

    public ChildRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // Stays true for every action except ACTION_MOVE, so those go straight to the default
        // handling.
        boolean flag = true;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (dispatchCancel) {
                    // hand a copy of the down event as an up event to the default handling
                    final MotionEvent upEvent = MotionEvent.obtain(ev);
                    upEvent.setAction(MotionEvent.ACTION_UP);
                    return super.onInterceptTouchEvent(upEvent);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                final float xDiff = Math.abs(curX - downX);
                final float yDiff = Math.abs(curY - downY);
                // The larger offset picks the axis, with ties counted as horizontal. After dx 30
                // and dy 10, a vertical-only list reports it cannot scroll horizontally, so flag
                // is false.
                flag = (yDiff > xDiff ?
                        layoutManager.canScrollVertically()
                        : layoutManager.canScrollHorizontally());
                break;
        }
        // Returning false means this view does not intercept; touches keep going to its children.
        if (!flag) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
