/*
 * A FrameLayout that builds its own loading indicator from two images. A background image is
 * centred in the layout, and an icon image is drawn over it, centred only vertically. onMeasure
 * adds nothing to FrameLayout's measuring.
 */
package com.dalvotix.client.live.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalvotix.client.R;

public class RoomLoadingLayout extends FrameLayout {

	private boolean loading = false;
	private ImageView progressBackground;
	private ImageView progressIcon;

	public RoomLoadingLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoomLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progressBackground = new ImageView(context);
		progressIcon = new ImageView(context);

		progressBackground
				.setImageResource(R.drawable.liveroom_loading_progress_bg);
		progressIcon
				.setImageResource(R.drawable.liveroom_loading_progress_icon);

		addView(progressBackground, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// The icon is added second, so it draws over the background. CENTER_VERTICAL with no
		// horizontal gravity keeps it at the left edge.
		addView(progressIcon, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
