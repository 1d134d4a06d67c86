/*
 * Draws a circular progress indicator, with a primary arc and a secondary arc over either a
 * background arc or a solid disc, configured from XML attributes or setters. The attribute
 * constructor loads the settings into an inner ArcState, which owns the three paints and two
 * bounding rectangles. onSizeChanged fits those rectangles to the view, and onDraw turns progress
 * and subProgress into sweep angles measured against max. The setters clamp each value to 0..max
 * and invalidate. With fill on, the arcs are drawn as pie wedges; with fill off, they are drawn as
 * stroked rings.
 */
package com.zaltatro.svedit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.example.app.R;

public class CircleProgress extends View {
	/**
	 * max defaults to 100 and can be set from XML but has no setter; both progress values are kept
	 * within 0..max.
	 */
	private int max, progress, subProgress;

	private Drawable background;

	private ArcState arc;
	private ArcConfig style;

	private int animationTime;
	private boolean antiClockwise;

	public CircleProgress(Context context) {
		super(context);
		initDefaults();
	}

	public int getAnimationTime() {
		return animationTime;
	}

	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}

	class ArcConfig{
		public boolean enabled = false;
		public int offset = 0;
		public int limit = 50;
		public float ratio = 0;
	}

	private void initDefaults() {
		arc = new ArcState();
		style = new ArcConfig();
		max = 100;
		progress = 0;
		subProgress = 0;
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		initDefaults();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FxCircleProgressBar);

		max = a.getInt(R.styleable.FxCircleProgressBar_android_max, 100);
		progress = a.getInt(R.styleable.FxCircleProgressBar_android_progress, 0);
		subProgress = a.getInt(R.styleable.FxCircleProgressBar_android_secondaryProgress, 0);

		// Stroke width and the solid background are applied only when fill is off, that is, for a
		// ring-style bar.
		boolean fill = a.getBoolean(R.styleable.FxCircleProgressBar_fx_fill, true);
		// The default stroke width is 2dp in pixels, e.g. 6px at density 3.
		int defWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				this.getResources().getDisplayMetrics());
		int strokeWidth = (int) a.getDimension(R.styleable.FxCircleProgressBar_fx_progressWidth, defWidth);
		arc.setFill(fill);
		if (!fill) {
			boolean hasBg = a.getBoolean(R.styleable.FxCircleProgressBar_fx_bg_fill,false);
			if (hasBg){
				int bgColor = a.getColor(R.styleable.FxCircleProgressBar_fx_bgColor, 0xFFFFCC00);
				arc.setBackgroundColor(bgColor);
			}
			arc.setStrokeWidth(strokeWidth);
		}

		int color = a.getColor(R.styleable.FxCircleProgressBar_fx_progressColor, 0xFFFFCC00);
		arc.setColor(color);

		// A secondary color is read only when the layout sets a progress color, and it defaults to
		// the same 0xFFFFCC00 as the primary.
		if (a.hasValue(R.styleable.FxCircleProgressBar_fx_progressColor)) {
			int subColor =  a.getColor(R.styleable.FxCircleProgressBar_fx_progressSecondColor, 0xFFFFCC00);
			arc.setSecondColor(subColor);
		}

		int defaultInterval = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				this.getResources().getDisplayMetrics());
		// The interval becomes arc.inset, which makes updateRects shrink the progress arc inward
		// and draw any solid background on the larger innerRect.
		int interval = (int) a.getDimension(R.styleable.FxCircleProgressBar_fx_progressInsideInterval, defaultInterval);
		arc.inset = interval;

		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// With a background drawable, its minimum size replaces the spec sizes as the desired
		// size; resolveSize then fits that size within the parent's constraints.
		background = getBackground();
		if (background != null) {
			width = background.getMinimumWidth();
			height = background.getMinimumHeight();
		}

		centerX = width / 2;
		centerY = height / 2;

		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangles depend on size, padding, stroke width and inset, so they are rebuilt on
		// every size change.
		arc.updateRects(w, h);
	}

	private int centerX = 0;
	private int centerY = 0;


	private float angle = 0;


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Angles are in degrees. For example, progress 25 of max 100 gives a sweep of 90, running
		// clockwise from -90 (twelve o'clock) to 0 (three o'clock).
		float subSweep = ((float) subProgress / max) *360 ;
		float sweep = ((float) progress / max) *360 ;
		// The background covers the rest of the circle. Clockwise, it starts at -90+90=0 and
		// sweeps 270; anticlockwise, it starts at -180 and sweeps -270, ending back at -90.
		float bgSweep = antiClockwise ? sweep - 360 : 360 - sweep;
		float startAngle = -90 ;
		// A solid background is drawn as a full disc on innerRect instead of as the remaining arc.
		if(arc.hasBackground){
			//画实心背景
			canvas.drawArc(arc.innerRect,0,360,arc.hasBackground,arc.backgroundPaint);

		} else {
			//画背景
			canvas.drawArc(arc.outerRect, startAngle + (antiClockwise ? -sweep : sweep), bgSweep, arc.fill, arc.backgroundPaint);
		}
		//画第二进度条
		canvas.drawArc(arc.outerRect,  startAngle  , antiClockwise ? -subSweep : subSweep, arc.fill, arc.secondPaint);

		//画第一进度条
		canvas.drawArc(arc.outerRect,  startAngle  , antiClockwise ? -sweep : sweep, arc.fill, arc.progressPaint);
	}

	public int getMax() {
		return max;
	}
	public void setAntiClockwise(boolean value) {
		antiClockwise = value;
	}

	/**
	 * Clamps the value into 0..max, e.g. 150 with max 100 becomes 100 and -5 becomes 0, then
	 * requests a redraw.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (this.progress < 0) {
			this.progress = 0;
		}
		if (this.progress > max) {
			this.progress = max;
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setSubProgress(int subProgress) {
		this.subProgress = subProgress;
		if (this.subProgress < 0) {
			this.subProgress = 0;
		}
		if (this.subProgress > max) {
			this.subProgress = max;
		}
		invalidate();
	}

	public int getSubProgress() {
		return subProgress;
	}

	public void setProgressColor(int color) {
		arc.setColor(color);
		invalidate();
	}

    /**
     * Holds the paints and rectangles that onDraw uses; all three paints start with stroke width 0
     * and FILL style until setStrokeWidth and setFill change them.
     */
    class ArcState {
		public RectF outerRect = new RectF();
		public RectF innerRect = new RectF();

		public boolean fill = true;
		public boolean hasBackground = false;

		public int inset = 0;
		public int strokeWidth = 0;

		public int color = 0xFFFFCC00;
        public int startAngle = -90;

		public Paint progressPaint;
		public Paint secondPaint;
		public Paint backgroundPaint;

		public ArcState() {
			progressPaint = new Paint();
			progressPaint.setAntiAlias(true);
			progressPaint.setStyle(android.graphics.Paint.Style.FILL);
			progressPaint.setStrokeWidth(strokeWidth);
			progressPaint.setColor(color);

			secondPaint = new Paint();
			secondPaint.setAntiAlias(true);
			secondPaint.setStyle(android.graphics.Paint.Style.FILL);
			secondPaint.setStrokeWidth(strokeWidth);
			secondPaint.setColor(color);

			backgroundPaint = new Paint();
			backgroundPaint.setAntiAlias(true);
			backgroundPaint.setStyle(Style.FILL);
			backgroundPaint.setStrokeWidth(strokeWidth);
			backgroundPaint.setColor(Color.WHITE);
		}

		public void setStrokeWidth(int width) {
			strokeWidth = width;
			progressPaint.setStrokeWidth(width);
			secondPaint.setStrokeWidth(width);
			backgroundPaint.setStrokeWidth(width);
		}

		/**
		 * The secondary paint gets a derived color only when its current color is 0: alpha 0x66
		 * combined with the new RGB, so 0xFF2196F3 gives 0x662196F3.
		 */
		public void setColor(int color) {
			progressPaint.setColor(color);

			if (secondPaint.getColor() == 0) {
				secondPaint.setColor((0x66 << 24) | (color & 0x00FFFFFF));
			}
		}

		/**
		 * Makes onDraw paint a full filled disc as the background, whatever fill is set to.
		 */
		public void setBackgroundColor(int color) {
			backgroundPaint.setColor(color);
			backgroundPaint.setStyle(Style.FILL);
			hasBackground = true;
		}

		public void setSecondColor(int color){
			secondPaint.setColor(color);
		}

		/**
		 * fill is also passed to drawArc as useCenter, so FILL draws pie wedges and STROKE draws
		 * open arcs.
		 */
		public void setFill(boolean fill) {
			this.fill = fill;
			if (fill) {
				progressPaint.setStyle(android.graphics.Paint.Style.FILL);
				secondPaint.setStyle(android.graphics.Paint.Style.FILL);
                backgroundPaint.setStyle(Style.FILL);
            } else {
				progressPaint.setStyle(android.graphics.Paint.Style.STROKE);
                secondPaint.setStyle(android.graphics.Paint.Style.STROKE);
                backgroundPaint.setStyle(Style.STROKE);
			}
		}

		/**
		 * With a nonzero inset, outerRect is inset on every side and innerRect spans the full view
		 * for the solid background. Otherwise outerRect follows padding and innerRect matches
		 * it.
		 */
		public void updateRects(int width, int height) {

			// Both rectangles are pulled in by half the stroke width because a stroke is centered
			// on its path. For example, a 100x100 view with stroke 4 and inset 6 gives outerRect
			// (8,8,92,92) and innerRect (2,2,98,98).
			if (inset != 0) {
				outerRect.set(inset + strokeWidth / 2, inset + strokeWidth / 2, width - strokeWidth / 2 - inset,
						height - strokeWidth / 2 - inset);
				innerRect.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth /2, height - strokeWidth / 2);
			} else {
		        int paddingLeft = CircleProgress.this.getPaddingLeft();
		        int paddingRight = CircleProgress.this.getPaddingRight();
		        int paddingTop = CircleProgress.this.getPaddingTop();
		        int paddingBottom = CircleProgress.this.getPaddingBottom();
		        
		        outerRect.set(paddingLeft + strokeWidth / 2, paddingTop + strokeWidth / 2, width - paddingRight
		                - strokeWidth / 2, height - paddingBottom - strokeWidth / 2);
		        innerRect.set(outerRect);
			}
		}

	}

}
