/*
 * Describes a coloured bar whose height comes from a start and end position; draw fills it onto a
 * canvas using a shared Paint.
 */
package com.zaltatro.framework.lyric3.cell;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CellRect {

	private int mColor;

	private float mStartPosition;

	private float mEndPosition;

	private float cellRectHeight = 0;

	/**
	 * gress矩形是否显示
	 */
	public boolean isVisible;

	public float getCellRectHeight() {
		return cellRectHeight;
	}

	public float getStartPosition() {
		return mStartPosition;
	}

	/**
	 * Height is end minus start; for example, 10 and 40 give 30. Setting positions also marks the
	 * bar visible.
	 */
	public void setStartAndEndPosition(final float startPos, final float endPos) {
		mStartPosition = startPos;
		mEndPosition = endPos;
		cellRectHeight = endPos - startPos;
		isVisible = true;
	}

	public float getEndPosition() {
		return mEndPosition;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(final int color) {
		mColor = color;
	}

	public void draw(final Canvas canvas, final float left, final float top,
			final int width, final Paint paint) {
		// The Paint's colour is saved and restored so the caller's Paint is left as it was.
		final int prevColor = paint.getColor();
		paint.setColor(mColor);
		canvas.drawRect(left, top, left + width, top + cellRectHeight, paint);
		paint.setColor(prevColor);
	}

	/**
	 * Zeroes positions and height but leaves the colour and isVisible unchanged.
	 */
	public void clear() {
		mStartPosition = 0;
		mEndPosition = 0;
		cellRectHeight = 0;
	}
}
