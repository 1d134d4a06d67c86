/*
 * ViewPager whose intercept can be forced on for the rest of a gesture via setSlide, and which
 * catches IllegalArgumentException from ViewPager touch handling, printing it and reporting the
 * event as unhandled.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ParentViewPager extends ViewPager {
    private boolean slideEnabled = false;//默认不可以滑动
    private boolean interceptEnabled = true;//拦截事件

    public ParentViewPager(Context context) {
        super(context);
    }

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        slideEnabled = slide;
    }

    public void setInterceptTouchEvent(boolean value) {
        interceptEnabled = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every down and up clears the slide flag, so setSlide(true) only takes effect if called
        // after a gesture's down, and lasts until its up.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            slideEnabled = false;
        }
        // Both flags must be on to claim the gesture; otherwise ViewPager decides.
        if (interceptEnabled && slideEnabled) {
            return true;
        } else {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
            slideEnabled = false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }
}
