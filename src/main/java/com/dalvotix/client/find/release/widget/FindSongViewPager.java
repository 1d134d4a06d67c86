/*
 * A ViewPager that, before handing each touch event on, clears any earlier request to stop parent
 * views from intercepting, so enclosing scrolling views can still take over a gesture.
 */
package com.dalvotix.client.find.release.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FindSongViewPager extends ViewPager {
    public FindSongViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindSongViewPager(Context context) {
        super(context);
    }


    /**
     * The reset runs on every dispatched event, so a child's disallow request lasts at most until
     * the next event reaches this pager.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //允许父布局拦截触摸事件
        this.requestDisallowInterceptTouchEvent(false);
        return super.dispatchTouchEvent(ev);
    }
}
