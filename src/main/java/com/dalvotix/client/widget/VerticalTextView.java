/*
 * Draws the text one character per row in a vertical column, while the normal TextView receives an
 * empty string so its own text rendering shows nothing. onDraw paints the column first, then runs
 * the TextView's own drawing, and then, if enabled, draws a filled oval. The oval's left edge is
 * shadowOffset and it reaches past the right side of the view. setShadowOffset turns a negative
 * drag distance into that left edge, moving it from its maximum toward 0, and redraws.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;

public class VerticalTextView extends AppCompatTextView {
	private final String TAG = "VerticalTextView";
	/**
	 * 绘制的文字
	 */
	private CharSequence verticalText = "查看更多";
	/**
	 * 文字画笔
	 */
	protected TextPaint textPaint;
	/**
	 * 竖排文字中单字的间距
	 */
	private int charSpacing;
	/**
	 * 阴影椭圆的左侧偏移量
	 */
	private float shadowOffset = 0;
	/**
	 * 距离左边的偏移量
	 */
	private int padding;
	/**
	 * 阴影画笔
	 */
	private Paint shadowPaint;
	/**
	 * 阴影的最大偏移量
	 */
	private final int maxShadowOffset;
	/**
	 * 是否绘制阴影
	 */
	private boolean drawShadow = true;
	
	/**
	 * onDraw reuses this for the shadow bounds instead of allocating a new one on every frame.
	 */
	private RectF oval;

	public VerticalTextView(Context context) {
		this(context, null);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化画笔
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
		textPaint.setAntiAlias(true);
		charSpacing = DisplayUtil.dip2px(context, 4F);
		// 默认为8dp
		padding = DisplayUtil.dip2px(context, 8F);
		shadowPaint = new Paint();
		shadowPaint.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10a));
		shadowPaint.setAntiAlias(true);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setStrokeWidth(1);
		// The shadow starts at its largest left offset of 15dp, which is also the value restored
		// for non-negative offsets.
		maxShadowOffset = DisplayUtil.dip2px(getContext(), 15);
		shadowOffset = maxShadowOffset;
		oval = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//设置画笔大小,颜色
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());
		textPaint.setTypeface(getTypeface());
		// 绘制竖排的文字
		if (verticalText != null && !verticalText.toString().trim().equals("")) {
			Rect bounds = new Rect();
			textPaint.getTextBounds(verticalText.toString(), 0,
					verticalText.length(), bounds);
			// 计算文字起始点
			float startX = getLayout().getLineLeft(0)
					+ getPaddingLeft();
			//加上图标宽度
			if(getCompoundDrawables()[0] != null){
				// The width of the left compound drawable is added so the column starts after the
				// icon.
				Rect temp = getCompoundDrawables()[0].getBounds();
				startX += temp.right - temp.left;
			}
			//加上图标和字符间距
			startX += getCompoundDrawablePadding() - getPaddingRight();
			// Centres the column on the baseline. Example: with 4 characters, glyph height 30 and
			// spacing 8 the step is 38, so y starts 3 * 38 / 2 = 57 above the baseline, using
			// integer division.
			float y = getBaseline()- (verticalText.length() - 1)
					* (bounds.bottom - bounds.top  + charSpacing)/2 ;
			for (int i = 0; i < verticalText.length(); i++) {
				canvas.drawText(String.valueOf(verticalText.charAt(i)), startX, y
						+ i *(bounds.bottom - bounds.top  + charSpacing), textPaint);
			}
		}
		super.onDraw(canvas);
		KGLog.d(TAG, "mShadowOffset:" + shadowOffset);
		if(drawShadow) {
			//绘制文字后绘制阴影
			oval.set(shadowOffset, 0, getWidth() * 2, getHeight());
			// Drawn after super.onDraw, so the oval covers the text and icon where they overlap.
			canvas.drawOval(oval, shadowPaint);
		}
	}

	/**
	 * Stores the text for the vertical column and passes an empty string on, so every setText call
	 * only changes what onDraw paints.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		verticalText = text;
		super.setText("", type);
	}

	/**
	 * 设置要绘制的文字，设置完成之后会自动重绘整个View
	 * 
	 * @param verticalText
	 */
	public void setVerticalText(CharSequence verticalText) {
		// Null or empty input is ignored and the current text is kept.
		if (TextUtils.isEmpty(verticalText)) {
			return;
		}
		this.verticalText = verticalText;
		invalidate();
	}
	
	public boolean getIsDrawShadow() {
		return drawShadow;
	}
	
	public void setDrawShadow(boolean drawShadow) {
		this.drawShadow = drawShadow;
	}

	/**
	 * 根据偏移量设置圆心位置
	 * @param offset 偏移量
	 * @param maxOffset bar的最大宽度
	 */
	public void setShadowOffset(float offset, float maxOffset) {
		// Example: with maxShadowOffset 45px and maxOffset 200 halved to 100, offset -50 gives 45
		// - 45 * 0.5 = 22.5. Offset -120 reaches 0, and any offset of 0 or more restores the full
		// 45.
		if(offset < 0) {
			offset = Math.abs(offset);
			maxOffset = maxOffset / 2;
			KGLog.d(TAG, "设置的offset:" + offset + "maxOffset:" + maxOffset);
			if(offset >= maxOffset) {
				shadowOffset = 0;
			} else {
				shadowOffset = maxShadowOffset - maxShadowOffset * (offset / maxOffset);
			}
		} else {
			shadowOffset = maxShadowOffset;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		KGLog.d("onTouchEvent" + event.getAction());
		return super.onTouchEvent(event);
	}
}
