/*
 * FrameLayout that draws a stroked outline rectangle over its children and can fade it out. start
 * posts a runnable that, every 16 ms for 500 ms, lowers the alpha field along a cubic curve and
 * invalidates; dispatchDraw reads that alpha and the shared JazzyViewPager.outlineColor on each
 * draw.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.dalvotix.client.R;

public class OutlineContainer extends FrameLayout implements Animatable {
	/*paint*/
	private Paint paint;
	
	/*alpha*/
	private float alpha = 1;

	/*animation*/
	private boolean running = false;
	private long startTime;
	/**
	 * Cubic ease-out; for example 0.5 gives -0.5 cubed plus 1 = 0.875.
	 */
	private final Interpolator interpolator = new Interpolator() {
		// x: (0..1) y: (0..1)
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1;
		}
	};

	private final Runnable animationRunnable = new Runnable() {
		public void run() {
			long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
			if (elapsed >= 500) {
				alpha = 0f;
				invalidate();
				// Clearing running lets a later start replay the fade.
				stop();
			} else {
				// t falls from 1 to 0 as time passes, so alpha stays high early (0.875 at 250 ms)
				// and drops fast near the end.
				float t = 1f - ((float) elapsed / 500);
				alpha = interpolator.getInterpolation(t);
				invalidate();
				postDelayed(this, 16);
			}
		}
	};
	
	public OutlineContainer(Context context) {
		super(context);
		initPaint();
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public OutlineContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(DisplayUtil2.dipToPx(getResources(), 2));
		paint.setColor(getResources().getColor(R.color.holo_blue));
		paint.setStyle(Paint.Style.STROKE);
		// Padding keeps children clear of the outline, which is inset by the smaller dipToPx(5)
		// offset.
		int padding = DisplayUtil2.dipToPx(getResources(), 10);
		this.setPadding(padding, padding, padding, padding);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		int offset = DisplayUtil2.dipToPx(getResources(), 5);
		if(paint.getColor() != JazzyViewPager.outlineColor)
			paint.setColor(JazzyViewPager.outlineColor);
		// Set after the colour because setColor also replaces the alpha; 0.875 becomes 223.
		paint.setAlpha((int)(alpha * 255));
		canvas.drawRect(new Rect(offset, offset, getMeasuredWidth() - offset, getMeasuredHeight() - offset), paint);
	}
	
	/**
	 * No invalidate here; the value shows on the next draw.
	 */
	public void setOutlineAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void start() {
		if (running)
			return;
		running = true;
		startTime = AnimationUtils.currentAnimationTimeMillis();
		post(animationRunnable);
	}

	@Override
	public void stop() {
		if (!running)
			return;
		running = false;
	}

}
