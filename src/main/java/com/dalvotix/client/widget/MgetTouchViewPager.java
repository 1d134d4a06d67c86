/*
 * Reports when the user drags past either end of a pager. A rightward drag on the first page fires
 * onOverStart and a leftward drag on the last page fires onOverEnd, each at most once per gesture.
 * Detection runs only when both a listener and an adapter are set, and every event still goes to
 * ViewPager, so paging keeps working.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MgetTouchViewPager extends ViewPager {
	private void init() {
	}

	public MgetTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private int downX;
	private int downY;
	/**
	 * Reset on touch down and set on touch up, so a callback can fire only between those two
	 * events.
	 */
	private boolean leftOverFired;
	private boolean rightOverFired;

	public interface OnOverListener {
		public void onOverEnd();

		public void onOverStart();
	}

	private OnOverListener overListener;

	public void setOnOverListener(OnOverListener l) {
		this.overListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (overListener != null && getAdapter() != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				leftOverFired = false;
				rightOverFired = false;
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();

				int deltaX = moveX - downX;

				// Raw screen X is used, and a drag of more than 10 pixels counts, for example 11
				// from the down point.
				if (!leftOverFired && getCurrentItem() == 0 && deltaX > 10) {
					overListener.onOverStart();
					leftOverFired = true;
				}
				if (!rightOverFired
						&& getCurrentItem() == getAdapter().getCount() - 1
						&& deltaX < -10) {
					overListener.onOverEnd();
					rightOverFired = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				leftOverFired = true;
				rightOverFired = true;
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
