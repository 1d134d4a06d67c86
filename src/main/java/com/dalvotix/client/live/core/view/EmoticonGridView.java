/*
 * A GridView that sets its vertical spacing from its height: the height left after four 25dp rows
 * is split into four gaps.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.GridView;

public class EmoticonGridView extends GridView {

	private int lastWidth;

	public EmoticonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmoticonGridView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// lastWidth holds the last height handled. For example, at density 2, 25dp is 50px, so a
		// 400px height gives (400 - 4 * 50) / 4 = 50px spacing.
		if (h > 0 && h != lastWidth) {
			lastWidth = h;
			// 4 行 25dp 的表情平分剩余高度作为行距
			setVerticalSpacing((h - (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 25,
					getResources().getDisplayMetrics()) * 4) / 4);
		}
	}
}
