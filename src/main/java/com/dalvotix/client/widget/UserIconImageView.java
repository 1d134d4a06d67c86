package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvotix.client.util.ToolUtils;

public class UserIconImageView extends ImageView {
	private Paint paint = new Paint();
	private int borderWidth = 0;
	private int iconSize;

	public UserIconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSizes();
	}

	public UserIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}
	
	private void initSizes() {
		iconSize = ToolUtils.dip2px(getContext(), 58);
		borderWidth = ToolUtils.dip2px(getContext(), 3.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setAntiAlias(true);
		// The white ring is painted after the image, as a border around its edge. Centre and radius both
		// come from the width, so the circle fills the view only when the view is square.
		canvas.drawCircle(getWidth()/2, getWidth()/2, getWidth()/2 - borderWidth/2f, paint);
	}
	
}
