/*
 * Coordinator behaviour that observes gestures rather than handling them. It logs intercepted
 * touches but never intercepts them. It forwards both touches and vertical nested pre-scrolls to
 * children implementing GetBehaviorTouch.
 */
package com.dalvotix.client.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.component.debug.KGLog;

public class TouchBehavior extends CoordinatorLayout.Behavior<View> {


    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when a behaviour is named in
     * a layout attribute.
     */
    public TouchBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        KGLog.d("touch", "Intercept:" + ev.getX() + ":" + ev.getY());
        KGLog.d("touch", "Action" + ev.getAction());

        if (child instanceof GetBehaviorTouch) {
            ((GetBehaviorTouch) child).onInterceptTouchEvent(parent, child, ev);
        }
        // Always false, so the coordinator never takes over the gesture and children still get the
        // events.
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return super.onTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        if (child instanceof GetBehaviorTouch) {
            ((GetBehaviorTouch) child).onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts a nested scroll only when the vertical bit is set. For example, vertical plus
        // horizontal is accepted but horizontal alone is not, so onNestedPreScroll sees only those
        // scrolls.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }



}
