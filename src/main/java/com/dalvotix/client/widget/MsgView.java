/*
 * A text view that draws a red message dot like MsgRadioButton, but with a settable centre height
 * and radius, and with setMessageCount triggering a redraw. onDraw positions the dot from the
 * first non-null compound drawable and the clip bounds captured on the first draw. It draws no dot
 * while the count is 0 or less.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class MsgView extends TextView {
	public MsgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private Paint paint;
	/** 防止第一次进来获取不到高 */
	private boolean firstDraw = true;
	/** 消息数目,不传的话默认是0,即没有消息数目 */
	private int messageCount = 0;
	Rect clipBounds = new Rect();
	int viewWidth;
	int viewHeight;
	DisplayMetrics dm = getResources().getDisplayMetrics();
	float textScale = dm.scaledDensity;
	int textSize = 8;

	// 初始化画笔
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		// Default radius of 3dp in pixels; setRadius replaces it.
		radius = ToolUtils.dip2px(this.getContext(), 3);
	};

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(this.textSize * this.textScale);
		if (firstDraw) {
			// 获取控件宽高
			canvas.getClipBounds(clipBounds);
			// 防止第一次获取不到高
			firstDraw = false;
			viewHeight = getHeight();
			viewWidth = getWidth();
		}
		if (messageCount > 0) {
			Drawable[] drawables = this.getCompoundDrawables();
			Rect rect = new Rect();
			for (int i = 0; i < drawables.length; i++) {
				if (drawables[i] != null) {
					rect = drawables[i].getBounds();
					break;
				}
			}
			// A fifth of the space right of the drawable, or half for the my and number ids; a
			// width of 100 with a drawable ending at 60 gives 8 or 20.
			int padding = (this.getWidth() - rect.right)/5;
			int id = this.getId();
			if(id == R.id.my || id  == R.id.number){
				padding = (this.getWidth() - rect.right)/2;
			}
			// x is the clip's right edge minus padding, y comes from getTopNumber and the radius
			// from getRadius.
			canvas.drawCircle(clipBounds.right - padding, getTopNumber(), getRadius(),
					paint);
			String msgStr = String.valueOf(messageCount);
			if (messageCount > 99) {
				msgStr = "99+";
			}
		}
	};

	/** 原点对应text顶部的高度 */
	int topNumber;
	/** 消息圆圈半径,默认三dp */
	float radius;

	/**
	 * 消息气泡位置
	 * 
	 * @param number 气泡中心在文字顶部y轴的位置
	 */
	public void setTopNumber(int number) {
		topNumber = number;
	}

	public int getTopNumber() {
		if (topNumber <= 0) {
			// A topNumber of 0 or less, including the unset default, falls back to 2 * 7 = 14
			// pixels.
			return getPaddingTop() * 7;
		}
		return topNumber;
	}

	/**
	 * 设置消息圆圈半径
	 * 
	 * @param radius 消息圆圈半径
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * 设置消息数目
	 * 
	 * @param messageCount 消息数目
	 */
	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
		// Requests a redraw so the dot appears or disappears with the new count.
		this.invalidate();
	}

	@Override
	public int getPaddingTop() {
		// Fixed at 2, the base of the fallback dot height of 14.
		return 2;
	}
}
