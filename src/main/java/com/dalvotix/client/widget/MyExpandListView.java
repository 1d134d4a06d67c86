/*
 * An expandable list that measures to the full height of all its rows and shows no visible group
 * indicator.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.dalvotix.client.R;

public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGroupIndicator();
	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGroupIndicator();
	}

	public MyExpandListView(Context context) {
		super(context);
		initGroupIndicator();
	}

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle,
			int styleRes) {
		super(context, attrs, defStyle, styleRes);
		initGroupIndicator();
	}

	/**
	 * Calls the superclass setter directly, because this class's own setGroupIndicator ignores
	 * every call; the transparent drawable stays for the life of the view.
	 */
	private void initGroupIndicator() {
		Drawable groupIndicator = getResources().getDrawable(
				R.drawable.transparent);
		super.setGroupIndicator(groupIndicator);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2, the largest size that leaves the two mode bits of a
		// measure spec free, lets the list size itself to all its rows, for example inside a
		// scroll view.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * Ignores callers, keeping the transparent indicator set by initGroupIndicator.
	 */
	@Override
	public void setGroupIndicator(Drawable groupIndicator) {
	}
}
