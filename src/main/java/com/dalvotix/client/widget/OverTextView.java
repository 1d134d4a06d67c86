/*
 * TextView subclass that adds no behaviour; each constructor passes its arguments straight to
 * TextView.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OverTextView extends TextView {

	public OverTextView(Context context) {
		super(context);
	}

	public OverTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
