/*
 * Scroll view that takes over a touch gesture only when the finger moves more vertically than
 * horizontally, leaving mostly horizontal drags to its children.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomerScrollView2 extends ScrollView {

	public CustomerScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomerScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerScrollView2(Context context) {
		super(context);
	}

	private float downX,downY;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag=false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX=ev.getX();
			downY=ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if(Math.abs(ev.getX()-downX)<Math.abs(ev.getY()-downY)){
				flag=true;
			}
			break;
		}
		// super is called first on every event, so its drag tracking stays current; a down at
		// (0,0) and a move to (30,10) leave flag false, so a horizontal child keeps the gesture.
		return super.onInterceptTouchEvent(ev)&&flag;
	}
}
