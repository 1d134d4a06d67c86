package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Custom ViewPagers which enable to turn ON/OFF Page Transition using a flag
 * usage: simply enter true/false at 'pagingEnabled' field to enable/disable
 * Transition
 */
public class CustomViewPager extends ViewPager {
    /**
     * Flag to Enable/disable Transition
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, touches are neither consumed nor intercepted, so they go to the
        // page's children and swipes never turn pages.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so ViewPager's own drag tracking receives no events while paging
        // is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * Enable/Disable Paging
     *
     * @param flag true to Enable Transition/false to Disable Transition
     */
    public void setPagingEnabled(boolean flag) {
        this.pagingEnabled = flag;
    }
}
