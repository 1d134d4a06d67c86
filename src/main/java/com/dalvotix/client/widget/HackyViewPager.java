/*
 * ViewPager whose swiping can be switched off. While scrollLocked is true, neither touch handler
 * calls into ViewPager, so pages stay put and touches go on to children.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean scrollLocked = false;// 禁止滑动

    public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
    
    /**
     * Passing true locks swiping and false restores it.
     */
    public void setScroll(boolean canscroll) {
        scrollLocked = canscroll;
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent ev) { 
        if (scrollLocked) {
        	return false;
        }
        return super.onTouchEvent(ev);
    }
    
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) { 
        try {
            if (scrollLocked) {
            	return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) { 
            return false; 
        }
    }
}
