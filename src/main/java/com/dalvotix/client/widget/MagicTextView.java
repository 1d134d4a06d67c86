/*
 * Draws text with an outline using a second TextView, built from the same attributes and styled as
 * a red stroke, which is painted just before the normal text. Layout params, measuring and layout
 * are copied onto the outline view so both render in the same place. The text is copied when
 * measuring.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvotix.client.R;

public class MagicTextView extends TextView {

	/**
	 * Stroke width in pixels, shared by every instance.
	 */
	static private float stroke_width = 4f;

	private TextView shadowView = null;
	
	public MagicTextView(Context context,AttributeSet attr) 
	{
		super(context,attr);
		shadowView = new TextView(context,attr);
		setupShadow();
	}
	
	public MagicTextView(Context context,AttributeSet attr,int defStyle)
	{
		super(context,attr,defStyle);
		shadowView = new TextView(context,attr,defStyle);
		setupShadow();
	}
	
	public void setupShadow()
	{
		TextPaint tp = shadowView.getPaint();
		tp.setStrokeWidth(stroke_width);
		tp.setStyle(Paint.Style.STROKE);
		shadowView.setTextColor(getResources().getColor(R.color.red1));
		// Gravity is copied once during construction; later gravity changes are not applied to the
		// outline.
		shadowView.setGravity(getGravity());
	}
	
	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) 
	{
		super.setLayoutParams(params);
		shadowView.setLayoutParams(params);
	}

	protected void onDraw(Canvas canvas)
	{
		// The outline is drawn first so the normal text paints on top of it and the stroke shows
		// around the glyphs.
		shadowView.draw(canvas);
		super.onDraw(canvas);
	}
	
	protected void onLayout(boolean changed,int left,int top,int right,int bottom) 
	{
		super.onLayout(changed,left,top,right,bottom);
		shadowView.layout(left,top,right,bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Text is synced only here, so a text change appears in the outline after the next measure
		// pass; postInvalidate then requests a redraw.
		CharSequence text = shadowView.getText();
		if(text == null || !text.equals(getText()))
		{
			shadowView.setText(getText());
			postInvalidate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        shadowView.measure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
}
