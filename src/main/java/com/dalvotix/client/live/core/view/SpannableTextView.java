/*
 * A TextView that installs LinkMovementMethod in both constructors, so clickable spans in its text
 * respond to taps and the text can scroll.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class SpannableTextView extends TextView {

	public SpannableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		enableLinkMovement();
	}

	public SpannableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enableLinkMovement();
	}

	private void enableLinkMovement() {
		this.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
