/*
 * Draws its own text on top of TextView's drawing, breaking it at newlines and wherever the
 * running character width would pass maxLineWidth, and can draw a gender icon just after the first
 * line. The constructor reads size, color, spacing, width and typeface from styled attributes.
 * onMeasure and onDraw each repeat the same line-breaking walk: one counts lines to get the
 * height, and the other splits the text and draws the lines. maxLineWidth and measuredHeight are
 * static, so all instances share them and the last one to set them wins.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

import java.util.Vector;

public class TitleCYTextView extends TextView {
	private Context context;
	private Paint textPaint = null;
	private String text = "";
	private float lineSpacing = 0;
	public static int measuredHeight = 0;
	public static int maxLineWidth;
	// 性别的icon；
	private int iconType = -1;
	private Bitmap maleIcon;
	private Bitmap femaleIcon;

	public TitleCYTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CYTextView);
		// Attributes are read by position in the CYTextView styleable: 0 line spacing, 1 color, 2
		// text size, 3 line width, 4 typeface style.
		int lineWidth = a.getInt(3,
				ToolUtils.dip2px(context, 120));
		float textSize = a.getDimension(2,
				ToolUtils.dip2px(context, 18));
		int textColor = a.getColor(1,
				Color.WHITE);
		float lineSpacing=a.getDimension(0, 0);
		// Read as an integer that picks the typeface: 0 default, 1 sans serif, 2 serif, 3
		// monospace, and anything else default.
		int textTypefaceStyle=a.getColor(4, 0);
		a.recycle();
		// Overwrites the static width, which every instance then uses.
		maxLineWidth = lineWidth;
		this.lineSpacing=lineSpacing;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		switch (textTypefaceStyle) {
		case 0:
			textPaint.setTypeface(Typeface.DEFAULT);
			break;
		case 1:
			textPaint.setTypeface(Typeface.SANS_SERIF);
			break;
		case 2:
			textPaint.setTypeface(Typeface.SERIF);
			break;
		case 3:
			textPaint.setTypeface(Typeface.MONOSPACE);
			break;
		default:
			textPaint.setTypeface(Typeface.DEFAULT);
			break;
		}
		// 男女的icon
		maleIcon = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.sex_m);
		femaleIcon = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.sex_w);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.i("hzd", "onDraw");
		// Baseline of the first line, 18 dp from the top; each later line sits one lineHeight
		// lower.
		int topSpacing = ToolUtils.dip2px(context, 18);// 上下空间大小
		int measuredLineCount = 0;// 绘制的行数
		int verticalSpacing = 0;// 竖向距离
		int lineWidth = 0;
		// Index of the last character already placed on a line, so each new line starts at
		// currentCount + 1.
		int currentCount = -1;// 当前行起点的前一个位置
		Vector<String> lines = new Vector<String>();// 绘制部分，一个String代表一行
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();// 转换成像素
		// Height from top to descent, rounded up, plus the spacing attribute.
		int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top)
				+ (int) lineSpacing;// 行高
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			float[] widths = new float[1];
			String str = String.valueOf(c);
			textPaint.getTextWidths(str, widths);
			if (c == '\n') {
				// 遇到换行
				measuredLineCount++;
				String s = text.substring(currentCount + 1, i);
				currentCount = i;
				lines.addElement(s);
				lineWidth = 0;
			} else {
				// Each character's width is rounded up before adding. With a 120 px limit and 25
				// px characters, four fit (100 px) and the fifth (125 px) starts a new line.
				lineWidth += (int) Math.ceil(widths[0]);// 进1取整
				if (lineWidth <= maxLineWidth) {
					if (i == text.length() - 1) {
						// 如果到了最后一个
						measuredLineCount++;
						String s = text.substring(currentCount + 1, text.length());
						currentCount = i;
						lines.addElement(s);
						lineWidth = 0;
					}
				} else {
					measuredLineCount++;
					String s = text.substring(currentCount + 1, i);
					currentCount = i - 1;
					lines.addElement(s);
					lineWidth = 0;
					// Stepping back makes the loop take this character again as the first of the
					// new line, with lineWidth reset to 0.
					i--;// 减1是因为这个没绘制进去；
				}
			}
		}

		/**
		 * compute height
		 */
		measuredHeight = measuredLineCount * lineHeight + 2;
		int count = 0;
		for (int i = 0; i < measuredLineCount; i++, count++) {
			Log.i("hzd", "elementAt(" + i + ")  " + lines.elementAt(i));
			canvas.drawText(lines.elementAt(i), 2, topSpacing + verticalSpacing
					* count, textPaint);
			verticalSpacing = lineHeight;
			if (i == 0) {
				int lineZeroWidth = 0;
				int zeroLenghth = lines.elementAt(0).length();
				// Measures the first line from the start of text, since the first line always
				// begins at index 0.
				for (int j = 0; j < zeroLenghth; j++) {
					char c = text.charAt(j);
					float[] widths = new float[1];
					String str = String.valueOf(c);
					textPaint.getTextWidths(str, widths);
					lineZeroWidth += (int) Math.ceil(widths[0]);
				}
				switch (iconType) {
				case 0:
					// The icon goes 5 px past the end of the first line, at the top edge.
					canvas.drawBitmap(maleIcon, lineZeroWidth + 5, 0, null);
					break;
				case 1:
					canvas.drawBitmap(femaleIcon, lineZeroWidth + 5, 0, null);
					break;
				default:
					break;

				}
			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure Height
		int height = computeHeight(heightMeasureSpec);
		// Measure Width
		int width = computeWidth(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Ignores the spec: the height is always the line count times lineHeight plus 2, which is also
	 * stored in the static measuredHeight.
	 */
	private int computeHeight(int measureSpc) {
		int mode = MeasureSpec.getMode(measureSpc);
		int height = MeasureSpec.getSize(measureSpc);
		measureTextHeight();
		return measuredHeight;
	}

	/**
	 * Same walk as onDraw but without building line strings, so the two must stay in step or the
	 * drawn lines and the measured height will disagree.
	 */
	private void measureTextHeight() {
		int lineWidth = 0;
		int measuredLineCount = 0;// 绘制的行数
		measuredHeight = 0;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();// 转换成像素
		int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) + (int) lineSpacing;// 行高
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			float[] widths = new float[1];
			String str = String.valueOf(c);
			textPaint.getTextWidths(str, widths);
			if (c == '\n') {
				// 遇到换行
				measuredLineCount++;
				lineWidth = 0;
			} else {
				lineWidth += (int) Math.ceil(widths[0]);// 进1取整
				if (lineWidth <= maxLineWidth) {// 表示加一位不超过边界
					if (i == text.length() - 1) {
						// 如果到了最后一个
						measuredLineCount++;
						lineWidth = 0;
					}
				} else {
					measuredLineCount++;
					lineWidth = 0;
					i--;// 减1是因为这个没绘制进去；
				}
			}
		}
		measuredHeight = measuredLineCount * lineHeight + 2;
	}

	private int computeWidth(int measureSpc) {
		int mode = MeasureSpec.getMode(measureSpc);
		int width = MeasureSpec.getSize(measureSpc);
		// Takes the offered width when it is bounded; when it is unspecified, asks for
		// maxLineWidth.
		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
			return width;
		} else {
			return maxLineWidth;
		}
	}

}
