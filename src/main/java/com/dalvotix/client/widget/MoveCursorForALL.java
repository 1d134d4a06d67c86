/*
 * Draws a tab indicator: an optional full-width bar along the bottom and a rounded cursor that
 * slides, and can stretch, as a pager scrolls. The view is split into partCount equal parts.
 * refreshLayout derives the cursor's rest inset and length from the width, which is known only
 * after layout, so the first real values arrive in a one-shot global layout listener.
 * updateCursorPosition then moves and widens the cursor from a page index and offset, scaling the
 * stretch by per-part weights in changerList, which is padded with 1 for parts that lack one.
 */
package com.dalvotix.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalvotix.client.R;

import java.util.ArrayList;

public class MoveCursorForALL extends View {

	private int partCount = 1;// 分割出多少份
	/**
	 * Set to -1 when absent from XML; the layout listener then keeps partCount at 1.
	 */
	private int partCountAttr;
	/**
	 * Cursor length at rest as a fraction of one part's width; values outside 0 to 1 read from XML
	 * are reset to 0.5.
	 */
	private float startLengthRange = 0.5f;// 起始长度/单个tab宽度
	/**
	 * Scales how much the weight differences stretch the cursor; 0 keeps its length fixed.
	 */
	private float changeRange = 0.5f;
	private int partWidth;
	private Context context;
	private int lineHeight = 1;// 下面一条长条的高度
	private int cursorLeft;
	private int cursorRight;
	private int baseRight;
	private int cursorOffset;
	private boolean haveLine = true;// 底端有没有长条,默认有
	private int cursorColor = Color.BLACK;// 游标颜色
	private int lineColor = Color.BLACK;// 下面一条长条的颜色
	private Paint paint = new Paint();
	private ArrayList<Integer> changerList = new ArrayList<Integer>();
	/**
	 * Rest length of the cursor in pixels, recomputed by setCursorOffset.
	 */
	private int changeGap = 10;

	public MoveCursorForALL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initView(context);
	}

	public MoveCursorForALL(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initView(context);
	}

	public MoveCursorForALL(Context context) {
		super(context);
		initView(context);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MoveCursor);

		partCountAttr = a.getInt(5,
				-1);
		changeRange = a
				.getFloat(0, 0.5f);
		startLengthRange = a.getFloat(
				6, 0.5f);
		if (startLengthRange < 0 || startLengthRange > 1) {
			startLengthRange = 0.5f;
		}
		haveLine = a.getBoolean(2, true);
		lineHeight = a.getDimensionPixelSize(
				4, 4);
		cursorColor = a.getColor(1,
				Color.BLACK);
		lineColor = a
				.getColor(3, Color.BLACK);
		a.recycle();
	}

	private void refreshLayout() {
		// The width is divided by the part count first, as integers. Width 400 with 4 parts and
		// startLengthRange 0.5 gives 100 * 0.5 / 2 = 25, so the cursor rests from 25 to 75 in the
		// first 100-pixel part.
		cursorOffset = (int) (getWidth() / partCount * startLengthRange / 2);
		setCursorOffset(cursorOffset);
		initChangers();
		partWidth = getWidth() / partCount;
	}

	private void initView(Context context) {
		this.context = context;

		// The view is not laid out yet, so getWidth is 0 and these values stay 0 until the layout
		// listener calls refreshLayout.
		cursorOffset = (int) (getWidth() / partCount * startLengthRange / 2);
		setCursorOffset(cursorOffset);

		// 设置背景色为透明
		setBackgroundColor(getResources().getColor(R.color.transparent));
		initChangers();
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The XML part count is applied only here, so refreshLayout divides by the final
				// count.
				if (partCountAttr > 0) {
					partCount = partCountAttr;
				}
				refreshLayout();
				int sdkVersion = Build.VERSION.SDK_INT;
				// removeOnGlobalLayoutListener exists from API 16 and older versions need the
				// deprecated name. Removing the listener makes this block run once.
				if (sdkVersion > 15) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	private void initChangers() {
		// Pads with weight 1 from the current size up to partCount; existing weights, including
		// those from setChangerList, are kept.
		for (int i = changerList.size(); i < partCount; i++) {
			changerList.add(1);
		}
	}

	private void setCursorOffset(int cursorOffset) {
		this.cursorOffset = cursorOffset;
		this.cursorLeft = cursorOffset;
		// Right edge of the cursor in the first part, leaving the same inset on both sides;
		// changeGap is then the length between the two edges.
		baseRight = getWidth() / partCount - cursorOffset;
		this.cursorRight = baseRight;
		changeGap = baseRight - this.cursorOffset;
	}

	public void setChangerList(Integer[] changerList) {
		this.changerList.clear();
		for (int i = 0; i < changerList.length; i++) {
			// Weights must be positive because the first one is a divisor in updateCursorPosition.
			// This call replaces all weights, and a list shorter than partCount makes
			// updateCursorPosition return early until refreshLayout pads it.
			if (changerList[i] <= 0) {
				throw new IllegalArgumentException(
						"changerList 传入的整形数组元素必须大于0");
			}
			this.changerList.add(changerList[i]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (haveLine) {
			// 画最下面长条
			paint.setColor(lineColor);
			// The bar fills the bottom lineHeight pixels across the full width. The full-height
			// cursor is drawn after it and covers the bar where they overlap.
			canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(),
					paint);
		}

		// 画游标section
		paint.setColor(cursorColor);
		canvas.drawRoundRect(new RectF(cursorLeft, 0, cursorRight, getHeight()),
				5, 5, paint);

		super.onDraw(canvas);
	}

	/**
	 * Last non-zero weight difference. It is kept so that, at a whole-number position where both
	 * neighbours are the same part, the stretch still follows the most recent slope.
	 */
	int lastDelta = 0;

	/**
	 * 更新游标偏移
	 */
	public void updateCursorPosition(int num, float offset) {
		if (changerList.size() < partCount) {
			return;
		}
		// ratio is the position in parts, for example page 1 with offset 0.25 gives 1.25.
		// Positions whose next part has no weight are ignored.
		float ratio = (float) num + offset;
		if ((int) Math.ceil(ratio) > changerList.size() - 1) {
			return;
		}
		int delta = changerList.get((int) Math.ceil(ratio))
				- changerList.get((int) Math.floor(ratio));
		if (delta != 0) {
			lastDelta = delta;
		}
		// Follows the weight line through the part at ceil(ratio). With weights [1, 2] and ratio
		// 0.5, delta is 1, base is 2 - 1 = 1, and change is 1 + 0.5 - 1 = 0.5, the interpolated
		// weight minus the first weight.
		int base = changerList.get((int) Math.ceil(ratio))
				- lastDelta * (int) Math.ceil(ratio);
		float change = base + lastDelta * ratio - changerList.get(0);

		// Both edges shift by partWidth * ratio, and the cursor widens by changeGap * change /
		// weight0 * changeRange, half on each side. With changeGap 50, change 0.5, weight 1 and
		// changeRange 0.5, each side grows by 6.25, truncated to 6.
		cursorLeft = (int) ((float) cursorOffset + (float) partWidth * ratio - (float) changeGap
				* change / 2 / changerList.get(0) * changeRange);
		cursorRight = (int) ((float) baseRight + (float) partWidth * ratio + (float) changeGap
				* change / 2 / changerList.get(0) * changeRange);
		invalidate();
	}

	public int getPartCount() {
		return partCount;
	}

	public void setPartCount(int partCount) {
		// Recomputes the inset, the weight padding and the part width at once for the new count.
		this.partCount = partCount;
		refreshLayout();
	}

	public float getStartLengthRange() {
		return startLengthRange;
	}

	public void setStartLengthRange(float startLengthRange) {
		// Read only by refreshLayout, so it takes effect at the next refreshLayout, which
		// setPartCount triggers.
		this.startLengthRange = startLengthRange;
	}

	public float getChangeRange() {
		return changeRange;
	}

	public void setChangeRange(float changeRange) {
		// Read on each updateCursorPosition call, so it applies at the next scroll.
		this.changeRange = changeRange;
	}

	public void setHaveline(boolean haveLine) {
		this.haveLine = haveLine;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		// Like the colour setters, this requests no redraw; the value shows at the next draw.
		this.lineHeight = lineHeight;
	}

	public int getCursorColor() {
		return cursorColor;
	}

	public void setCursorColor(int cursorColor) {
		this.cursorColor = cursorColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
}
