/*
 * Contract that TouchBehavior checks with instanceof: a child implementing it receives intercepted
 * touch events and nested pre-scroll calls.
 */
package com.dalvotix.client.behavior;

import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;

/**
 * 获取对应的touch
 */
public interface GetBehaviorTouch {

     void onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev);
     void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed);

}
