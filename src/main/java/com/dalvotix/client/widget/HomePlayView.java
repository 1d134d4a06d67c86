/*
 * ImageView that shows a frame animation and starts or stops it on request.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvotix.client.R;

public class HomePlayView extends ImageView {
	AnimationDrawable animation;

	public HomePlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAnimation();
	}

	public HomePlayView(Context context) {
		super(context);
		setupAnimation();
	}

	private void setupAnimation() {
		final Resources res = getResources();
		final Drawable drawable = res.getDrawable(R.drawable.home_plarer);
		// The drawable must be an AnimationDrawable or this cast throws. The view begins with the
		// animation stopped.
		animation = (AnimationDrawable) drawable;
		setImageDrawable(animation);
		setShowanimation(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	// 设置显示播放动画
	public void setShowanimation(boolean isplaying) {
		if (animation != null) {
			if (isplaying)
				animation.start();
			else
				animation.stop();
		}
	}

}
