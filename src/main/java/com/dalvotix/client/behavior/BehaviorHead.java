/*
 * Header layout that receives touch and nested pre-scroll calls from TouchBehavior and passes them
 * on to a single registered InterceptTouchListener. TouchBehavior forwards these calls to any
 * child implementing GetBehaviorTouch. Nothing is done with the events here, and they are dropped
 * when no listener is set.
 */
package com.dalvotix.client.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class BehaviorHead extends RelativeLayout implements GetBehaviorTouch {
    private InterceptTouchListener touchListener;

    public BehaviorHead(Context context) {
        super(context);
    }

    public BehaviorHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnInterceptTouchListener(InterceptTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface InterceptTouchListener {
        void onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev);

        void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed);
    }


    @Override
    public void onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        if (touchListener != null)
            touchListener.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        // consumed is the coordinator's own array, so a listener that writes into it changes how
        // much of the scroll is treated as already used.
        if (touchListener != null)
            touchListener.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }
}
