/*
 * Draws an equalizer-style curve as one rounded stroke across the view's width, with each stored
 * value raising or lowering a point from a baseline near the vertical middle. Drawing reads the
 * value array on every pass; it must hold at least ten entries because index 9 is read directly.
 */
package com.zaltatro.framework.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EqCurveView extends View {
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private Context mContext;

	public EqCurveView(Context context) {
		this(context, null);
	}

	public EqCurveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EqCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		iniPaint();
	}

	public void iniPaint() {
		mPaint.setColor(-3355136);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(3);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		// A corner radius of 40 px rounds every join, so the polyline looks like a smooth curve.
		mPaint.setPathEffect(new CornerPathEffect(40));
		mPath.reset();
	}

	/**
	 * All zeros put every point on the baseline, giving a flat line.
	 */
	private float[] mCurveY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public void setEqCurveYValue(float[] y) {
		mCurveY = y;
	}

	public float[] getEqCurveYValue() {
		return mCurveY;
	}

	/**
	 *  (1)继承View的void onDraw(Canvas canvas)方法,
	 *  (2)该方法的目的是移动到指点的位置然后在再画一条线到终点.
	 *  (3)画布Canvas的drawPath(Path ,Paint)方法.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();
		float mw = getWidth();
		float pb = getPaddingBottom();
		float pt = getPaddingTop();
		float h = getHeight() - pb - pt;
		// Half of a ninth of the width; stepping by twice this spaces ten points from 0 to the
		// full width, e.g. width 900 gives x = 0, 100, …, 900.
		float w = mw / 9.0f;
		w = w / 2.0f;
		// The baseline sits a twelfth of half the height above centre: content height 240 gives
		// 120 − 10 = 110.
		float startX = 0, startY = (h / 2.0f) - (((h / 2.0f) / 12.0f));
		// Scale is three-eighths of the content height, so with 240 a value of 1 lifts its point
		// 90 px.
		h = (h / 2.0f) * 3 / 4;
		for (int i = 0; i < mCurveY.length - 1; i++) {
			if (mPath.isEmpty()) {
				mPath.moveTo(startX, startY - (mCurveY[i]) * h);
			}
			mPath.lineTo(startX, startY - (mCurveY[i]) * h);
			startX += (2 * w);
		}
		// The tenth point lands on the right edge, nine steps from the left.
		mPath.lineTo(startX, startY - mCurveY[9] * h);
		mPath.lineTo(startX, startY - mCurveY[9] * h);
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * 重绘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		postInvalidate();
		return super.onTouchEvent(event);
	}
}
