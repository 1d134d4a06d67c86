/*
 * A FrameLayout that declares a list of bubble ImageViews, an animating flag and a Random seeded
 * with the current time. Its constructors only chain down to FrameLayout's three-argument
 * constructor.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubblesLayout extends FrameLayout {

	private List<ImageView> bubbleViews = new ArrayList<ImageView>();

	private boolean animating = false;

	public BubblesLayout(Context context) {
		this(context, null);
	}

	/** 伪随机数 */
	private Random random = new Random(System.currentTimeMillis());

	public BubblesLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubblesLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
