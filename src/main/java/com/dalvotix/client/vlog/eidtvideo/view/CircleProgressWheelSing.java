/*
 * Draws a square ring progress indicator: a background ring, a progress arc from the top that
 * sweeps progress/maxProgress of a full turn, and the whole percentage centred inside. Colours,
 * bar width, text settings and the initial progress come from XML attributes in init. onMeasure
 * sizes the view to its smaller side and derives stroke width and padding from that side through
 * scale. The setters update the paints and redraw, except bar size, which needs a new measure
 * pass.
 */
package com.dalvotix.client.vlog.eidtvideo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.R;

/**
 * 自定义环形进度条控件
 */

public class CircleProgressWheelSing extends View {

    /**
     * 内边距的比例基数
     */
    private final int unit;
    /**
     * 画笔
     */
    private Paint wheelPaint, defaultPaint;


    /**
     * 圆弧所在的矩形
     */
    private RectF arcRect = new RectF();


    /**
     * 画笔外层宽度
     */
    private float strokeWidth;


    /**
     * 圆环宽度
     */
    private int barLength = 10;


    /**
     * 中间距离
     */
    private float innerPadding;


    /**
     * 进度圆环颜色与底部圆环颜色
     */
    private int wheelColor = Color.parseColor("#28BEB4");
    /**
     * Defaults to the same colour as wheelColor, so both rings look the same unless an attribute
     * or setter changes one.
     */
    private int defaultWheelColor = Color.parseColor("#28BEB4");
    /**
     * 文字画笔
     */
    private TextPaint textPaint;

    /**
     * 角度
     */
    private float sweepAngle;

    /**
     * 进度
     */
    private int progress = 0;
    /**
     * Used as a divisor for both the sweep and the text; a value of 0 gives an infinite or NaN
     * float rather than an exception.
     */
    private int maxProgress = 100;
    private int textSize = 20;
    private int textColor = Color.WHITE;
    /**
     * 上下文对象
     */
    private Context context;

    public CircleProgressWheelSing(Context context) {
        super(context);
        unit = 2;
        this.context = context;
        init(null, 0);
    }

    public CircleProgressWheelSing(Context context, AttributeSet attrs) {
        super(context, attrs);
        unit = 2;
        this.context = context;
        init(attrs, 0);
    }

    public CircleProgressWheelSing(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        unit = 2;
        this.context = context;
        init(attrs, defStyle);
    }


    /**
     * 初始化控件数据
     */
    private void init(AttributeSet attrs, int defStyle) {

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CoolshotCircleProgressWheelSing);

        // Styleable entries are read by index: 0 bar length, 1 progress colour, 2 background
        // colour, 3 text colour, 4 text size, 5 maximum, 6 progress.
        barLength = (int) a.getDimension(0, barLength);

        textSize = (int) a.getDimension(4, textSize);

        textColor = a.getColor(3, textColor);

        wheelColor = a.getColor(1, wheelColor);

        defaultWheelColor = a.getColor(2, defaultWheelColor);

        progress = a.getInteger(6, 0);

        maxProgress = a.getInteger(5, 100);

        // Example: progress 25 of 100 sweeps 90 degrees.
        sweepAngle = (progress * 1.0f / maxProgress) * 360f;

        a.recycle();

        wheelPaint = new Paint();
        wheelPaint.setColor(wheelColor);
        wheelPaint.setStyle(Paint.Style.STROKE);
        wheelPaint.setStrokeCap(Paint.Cap.ROUND);
        wheelPaint.setAntiAlias(true);

        defaultPaint = new Paint();
        defaultPaint.setColor(defaultWheelColor);
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setStrokeCap(Paint.Cap.ROUND);
        defaultPaint.setAntiAlias(true);


        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcRect, 0, 359, false, defaultPaint);
        // Starting at -90 puts the arc's start at 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(arcRect, -90, sweepAngle, false, wheelPaint);
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        textPaint.setStrokeWidth(2);
        // The percentage is truncated, not rounded, so 2 of 3 shows 66%.
        String text = ((int) ((progress * 1.0f / maxProgress) * 100)) + "%";
        float textHeight = measureTextHeight(text, textPaint);
        float textWidth = textPaint.measureText(text, 0, text.length());
        textPaint.setStyle(Paint.Style.FILL);
        // Text is centred horizontally, and the baseline sits a quarter of the measured height
        // below the middle to approximate vertical centring.
        canvas.drawText(text, (getWidth() - textWidth) / 2, getHeight() / 2 + textHeight / 4, textPaint);
    }

    /**
     * 测量文字高度
     */
    private float measureTextHeight(String text, TextPaint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float total = fontMetrics.descent - fontMetrics.ascent;
        // Height is the ascent-to-descent span rounded up, plus 2, then truncated to an int; 23.4
        // gives 26.
        return (int) (Math.ceil(total) + 2);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The side is the smaller of the two resolved dimensions, so a 300 by 200 slot gives a 200
        // by 200 view.
        int radius = Math.min(
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec),
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec));
        setMeasuredDimension(radius, radius);
        // With barLength 10 and side 200, the stroke is 4 and the padding 0.8, so the arc
        // rectangle is inset 4.8 on every side. The stroke straddles the arc path, and this inset
        // keeps it inside the view.
        strokeWidth = scale(barLength, radius);
        innerPadding = scale(unit, radius);
        arcRect.set(strokeWidth + innerPadding,
                strokeWidth + innerPadding,
                radius - strokeWidth - innerPadding,
                radius - strokeWidth - innerPadding);
        wheelPaint.setStrokeWidth(strokeWidth);
        defaultPaint.setStrokeWidth(strokeWidth);
    }


    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        sweepAngle = (progress * 1.0f / maxProgress) * 360f;
        // postInvalidate schedules a redraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // sweepAngle is updated here, in setMaxProgress and from the XML attributes in init.
        sweepAngle = (progress * 1.0f / maxProgress) * 360f;
        postInvalidate();
    }

    public void setCricleColorWheel(int color) {
        this.wheelColor = color;
        wheelPaint.setColor(color);
        postInvalidate();
    }

    public void setCricleDefaultWheel(int color) {
        this.defaultWheelColor = color;
        defaultPaint.setColor(color);
        postInvalidate();
    }

    public void setCricleBarSize(int size) {
        this.barLength = size;
        // barLength reaches the paints only through onMeasure, so the stroke keeps its old width
        // until the relayout runs.
        requestLayout();//此方法将会触发onMeasure()，使得能够对尺寸大小进行修改
    }

    public void setCricleTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        postInvalidate();
    }

    public void setCricleTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        postInvalidate();
    }

    /**
     * 适配不同尺寸设置大小
     */

    public float scale(float size, float radius) {
        // Sizes are expressed against a reference side of 500 units: size 10 on a 250 side gives
        // 5.
        return size / 500 * radius;
    }
}
