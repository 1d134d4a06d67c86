/*
 * Sets the line count from the laid-out height on each draw, so only the lines that fit the layout
 * height are shown.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 用法：
 * 在布局文件设置textview的layout的高度
 * 该textview会根据你在布局文件中设置的高度在末尾绘制省略号
 */
public class TextViewMultilineEllipse extends TextView {
	public TextViewMultilineEllipse(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division drops a partial line: a height of 100 px with 30 px lines gives 3.
		int codeLine =getMeasuredHeight() /getLineHeight();
		setLines(codeLine); // 动态设置textview的行数
		super.onDraw(canvas);
	}
}
