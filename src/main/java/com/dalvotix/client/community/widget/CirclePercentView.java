/*
 * Draws a square ring-shaped progress indicator: a full circle stroked in progressColor, overlaid
 * from the top by a clockwise arc in bgColor sweeping 3.6 degrees per percentage unit. Stroke
 * thickness is half the width divided by the radius divisor.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;

public class CirclePercentView extends View {
    private Paint paint;
    private RectF bounds;
    private float percentage;
    private int bgColor;
    private int progressColor;

    // divisor applied to half the width to get the stroke width
    private int radius = 10;

    public CirclePercentView(Context context) {
        super(context);
        initPaint();
    }

    public CirclePercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bgColor = SkinManager.getInstance().getInteger(R.color.b_color_c4);
        progressColor = Color.parseColor("#539FF7");
        // Only this constructor sets colors. The divisor defaults to 10 in every constructor and
        // setRadius may change it before the first draw.
        radius = 10;
        initPaint();
    }

    public CirclePercentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height becomes the measured width, so the view is square and half the width serves as
        // both center coordinates.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int halfW = getWidth() / 2;
        // Integer division: width 200 with divisor 10 gives halfW 100 and stroke 10; a divisor of
        // zero throws ArithmeticException.
        int stroke = halfW / radius;

        paint.setShader(null);

        paint.setStrokeWidth(stroke);
        paint.setColor(progressColor);
        // Inset by half the stroke so the stroke stays inside the view, e.g. circle radius 95 for
        // halfW 100 and stroke 10.
        canvas.drawCircle(halfW, halfW, halfW - stroke / 2, paint);
        // Arc bounds are allocated once and updated on every draw to follow size or radius changes.
        if (bounds == null) {
            bounds = new RectF();
        }
        bounds.set(stroke / 2, stroke / 2, halfW * 2 - stroke / 2, halfW * 2 - stroke / 2);
        // Zero or negative percentage draws no arc.
        if (percentage > 0) {
            paint.setColor(bgColor);
            // Starts at the top (-90 degrees); percentage 100 sweeps the full 360.
            canvas.drawArc(bounds, -90, 3.6f * percentage, false, paint);
        }
    }

    /**
     * Stroke style draws rings, and round caps round the arc's ends; color and width are set per
     * draw.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Keep
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setBgColor(int bgColor) {
        // Color setters and setRadius do not invalidate, so changes show at the next redraw.
        this.bgColor = bgColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }
}
