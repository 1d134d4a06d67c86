/*
 * GridView that measures to the full height of its content, for use inside another scrolling
 * container.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewCanSetScroll extends GridView {
	private boolean haveScrollbar = true;

	public GridViewCanSetScroll(Context context) {
		super(context);

	}

	public GridViewCanSetScroll(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public GridViewCanSetScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	// 高度按内容完全展开
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the size in its lower 30 bits, so MAX_VALUE shifted right by two is a
		// very large size that still fits. With AT_MOST the grid reports the height of all its
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

	}

}
