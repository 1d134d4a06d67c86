/*
 * ViewPager whose paging by swipe can be turned off with setSwipeEnabled, and it is on by default.
 */
package com.dalvotix.client.musicbox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MusicBoxViewPager extends ViewPager {

	public MusicBoxViewPager(Context context) {
		super(context);
	}

	public MusicBoxViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean swipeEnabled = true;

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false here as well as in onTouchEvent means the pager neither steals touches
		// from its children nor handles them itself.
		return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}

}
