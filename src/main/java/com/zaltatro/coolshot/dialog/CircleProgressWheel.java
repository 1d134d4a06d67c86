/*
 * Square progress view that draws a background ring, a progress arc going clockwise from the top,
 * and a whole-number percentage at its centre. onMeasure fixes the side to the smaller of the
 * offered width and height. It scales the bar size and border inset from a 500-unit design scale
 * to that side, then sets the arc rectangle and stroke widths that onDraw uses. The progress and
 * colour setters recompute state and call postInvalidate; the bar size setter asks for a new
 * layout instead, because the stroke width is derived only in onMeasure.
 */
package com.zaltatro.coolshot.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.coolshot.res.R;

/**
 * 圆形进度条和文字
 */
public class CircleProgressWheel extends View {

    /**
     * Degrees of arc drawn clockwise from the top. The XML attributes, setMaxProgress and
     * setProgress all update it.
     */
    private float sweepAngle; // 转圈角度(进度)

    /**
     * Divisor for both the sweep angle and the shown percentage; 100 unless the XML or
     * setMaxProgress changes it.
     */
    private int maxProgress;  // 最大进度值
    private int progress;

    private Paint bgPaint;  // 默认背景画笔
    private Paint progressPaint;  // 进度画笔
    private TextPaint textPaint;  // 文字画笔

    private Context context;

    private final int divisor = 2;

    /**
     * On the 500-unit design scale, not pixels: 10 on a 300 px view gives a 10 / 500 * 300 = 6 px
     * stroke.
     */
    private int barSize = 10;
    private int textSize = 20;  // 文字大小
    private int textColor = Color.WHITE;  // 文字颜色
    private int circleColor = Color.parseColor("#28BEB4");  // 圆的颜色
    private int circleDefaultColor = Color.parseColor("#28BEB4");  // 圆默认颜色
    /**
     * Derived in onMeasure from barSize and the measured side, and applied to both ring paints
     * there.
     */
    private float strokeWidth;  // 进度条的宽

    /**
     * Two design units of the side, e.g. 1.2 px on a 300 px view, added to the stroke width when
     * the arc rectangle is inset.
     */
    private float borderInset; // 提供给边框以填充的空间

    /**
     * Set in onMeasure, inset by stroke width plus border inset on every side, so the round-capped
     * stroke stays inside the view.
     */
    private RectF arcRect = new RectF();  // 画弧辅助工具


    public CircleProgressWheel(Context context) {
        super(context);
        this.progress = 0;
        this.maxProgress = 100;
        this.context = context;
        initAttributes(null, 0);
    }

    public CircleProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progress = 0;
        this.maxProgress = 100;
        this.context = context;
        initAttributes(attrs, 0);
    }

    public CircleProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progress = 0;
        this.maxProgress = 100;
        this.context = context;
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * XML values override the field defaults; dimensions are read in pixels and truncated to int.
     * Progress and max default to 0 and 100, and the sweep is computed once here, e.g. 25 of 100
     * gives 90 degrees. Both ring paints draw strokes with round caps; their width comes later in
     * onMeasure.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CoolshotCircleProgressWheel);
        barSize = (int) a.getDimension(R.styleable.CoolshotCircleProgressWheel_barSize, barSize);
        textSize = (int) a.getDimension(R.styleable.CoolshotCircleProgressWheel_textSize, textSize);
        textColor = a.getColor(R.styleable.CoolshotCircleProgressWheel_coolshot_textColor, textColor);
        circleColor = a.getColor(R.styleable.CoolshotCircleProgressWheel_circleColor, circleColor);
        circleDefaultColor = a.getColor(R.styleable.CoolshotCircleProgressWheel_circleDefaultColor, circleDefaultColor);
        progress = a.getInteger(R.styleable.CoolshotCircleProgressWheel_progress, 0);
        maxProgress = a.getInteger(R.styleable.CoolshotCircleProgressWheel_max, 100);
        sweepAngle = (progress / (float)maxProgress) * 360f;
        a.recycle();

        progressPaint = new Paint();
        progressPaint.setColor(circleColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(circleDefaultColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background ring is drawn first so that the progress arc is painted over it.
        canvas.drawArc(arcRect, 0, 359, false, bgPaint);
        // Draw the arc
        canvas.drawArc(arcRect, -90, sweepAngle, false, progressPaint);

        drawProgressText(canvas);
    }

    /**
     * 在圆里面画进度
     */
    private void drawProgressText(Canvas canvas) {
        textPaint.setStrokeWidth(2);
        // Truncated, not rounded: 33 of 200 is 16.5, shown as "16%".
        String percent = (int)(progress * 1.0f / maxProgress * 100) + "%";
        float textHeight = measureTextHeight(percent, textPaint);
        float textWidth = textPaint.measureText(percent, 0, percent.length());
        textPaint.setStyle(Paint.Style.FILL);
        // x centres the text horizontally; y puts the baseline a quarter of the text height below
        // the centre. With height 300 and text height 30, the baseline sits at 157.5.
        canvas.drawText(percent, (getWidth() - textWidth) / 2, getHeight() / 2 + textHeight / 4, textPaint);
    }

    /**
     * 测量文字高度
     */
    private float measureTextHeight(String str, final TextPaint paintTxt) {
        Paint.FontMetrics fm = paintTxt.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height; it is rounded up, 2
        // is added, and the result is truncated to int.
        return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);

        // The smaller side wins, e.g. 400 by 300 is measured as 300 by 300.
        int size = Math.min(widthSize, heightSize);

        setMeasuredDimension(size, size);  // 正方形
        strokeWidth = scaleDimension(barSize, size);
        borderInset = scaleDimension(2, size);

        arcRect.set(strokeWidth + borderInset,
                strokeWidth + borderInset, size - strokeWidth - borderInset, size - strokeWidth - borderInset);
        progressPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Maps a value on a 500-unit scale onto total, e.g. 2 on a 250 px side gives 1 px.
     */
    public float scaleDimension(float resId, float total) {
        return resId / 500.0f * total;
    }

    public void setMaxProgress(int max) {
        this.maxProgress = max;
        // Neither setter clamps, so 150 of 100 gives a 540-degree sweep and "150%". postInvalidate
        // lets both setters be called from a non-UI thread.
        sweepAngle = (progress / (float)maxProgress) * 360f;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        sweepAngle = (progress / (float)maxProgress) * 360f;
        postInvalidate();
    }

    /**
     * 设置圆的颜色
     */
    public void setCricleColorWheel(int cricleColorWheel) {
        this.circleColor = cricleColorWheel;
        progressPaint.setColor(circleColor);
        postInvalidate();
    }

    /**
     * 设置圆默认背景的颜色
     */
    public void setCricleDefaultWheel(int cricleDefaultWheel) {
        this.circleDefaultColor = cricleDefaultWheel;
        bgPaint.setColor(circleDefaultColor);
        postInvalidate();
    }

    /**
     * 设置圆的宽度
     */
    public void setCricleBarSize(int barSize) {
        this.barSize = barSize;
        // The stroke width and arc rectangle are derived in onMeasure, so a new layout pass is
        // needed; a redraw alone would keep the old width.
        requestLayout();
    }

    /**
     * 设置文字大小
     */
    public void setCricleTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        postInvalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setCricleTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        postInvalidate();
    }
}
