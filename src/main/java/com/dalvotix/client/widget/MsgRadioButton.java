/*
 * A radio button that draws a small red dot near the top right of its compound drawable, on top of
 * the normal button drawing, whenever messageCount is above zero. The dot's position comes from
 * the first non-null compound drawable's bounds and from the clip bounds captured on the first
 * draw.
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
import android.widget.RadioButton;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

public class MsgRadioButton extends RadioButton {
	public MsgRadioButton(Context context, AttributeSet attrs) {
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
			// padding is a fifth of the space between the drawable's right edge and the view's
			// right edge, or half of it for the my and number ids. A width of 100 with a drawable
			// ending at 60 gives 8, or 20 for those ids. With no compound drawable, the empty rect
			// counts as 0.
			int padding = (this.getWidth() - rect.right)/5;
			int id = this.getId();
			if(id == R.id.my || id  == R.id.number){
				padding = (this.getWidth() - rect.right)/2;
			}
			// The dot's centre sits at y = 2 * 7 = 14 pixels, because getPaddingTop is fixed at 2,
			// and its radius is 3dp converted to pixels.
			canvas.drawCircle(clipBounds.right - padding, getPaddingTop() * 7, 
					ToolUtils.dip2px(this.getContext(), 3),
					paint);
			String msgStr = String.valueOf(messageCount);
			if (messageCount > 99) {
				msgStr = "99+";
			}
		}
	};

	@Override
	public int getPaddingTop() {
		// Fixed at 2, so the dot's height above is a constant 14 pixels.
		return 2;
	}	


}
