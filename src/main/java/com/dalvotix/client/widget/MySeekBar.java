/*
 * Draws a horizontal volume-style bar: a rounded track, a gradient-filled progress segment and a
 * round knob centred at the progress end. onMeasure fixes the size and derives the radii, the
 * track rectangle and the gradient from the height, so onDraw relies on a measure pass having run.
 * setMaxCount and setCurrentCount set the fill ratio, and only setCurrentCount and
 * setSECTION_COLORS redraw.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.R;

public class MySeekBar extends View {
    // 音量最大值
    private float maxCount;
    // 当前进度
    private float currentCount;
    // 长度
    private int width;
    // 高度
    private int height;
    // 画笔
    private Paint paint;
    /**
     * Spans the full track width, so a longer fill reveals more of the gradient instead of
     * stretching it.
     */
    private LinearGradient gradient;
    // 进度条最细高度
    private float barHeight;
    // 内部圆半径
    private float innerRadius;
    // 外部圆半径
    private float outerRadius;
    // 进度条最圆角
    private float radius;
    private RectF rect;
    // 当前使用的进度颜色
    private int[] colors = sectionColors;
    private final static int[] sectionColors = new int[]{Color.parseColor("#38aad8"),
            Color.parseColor("#4fbabb"), Color.parseColor("#63bb8b"), Color.parseColor("#70ab4d"),
            Color.parseColor("#85af22"), Color.parseColor("#a0be05"), Color.parseColor("#c9d000"),
            Color.parseColor("#eddd00"), Color.parseColor("#fadd08"), Color.parseColor("#ffc20a"),
            Color.parseColor("#ff5a00")};

    public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public MySeekBar(Context context) {
        super(context);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制音量条背景
        paint.setColor(getResources().getColor(R.color.my_seek_bar_backcolor));
        // No shader is set here, since the previous draw ended with reset.
        canvas.drawRoundRect(rect, radius, radius, paint);

        // 进度条截止横坐标
        float mCurrentLength = outerRadius + (width - outerRadius * 2) * currentCount / maxCount;
        // 进度条当前纵坐标
        float mCurrentHeight = height / 2;

        // The knob is shaded too, taking the gradient colour at its own x.
        paint.setShader(gradient);

        // Example: height 30 and width 300 give outerRadius 15, so 50 of 100 ends the fill at 15 +
        // 270 × 0.5 = 150; the end runs from 15 at zero to 285 at maximum, keeping the knob inside
        // the view. maxCount is assumed positive, since it divides the fill length.
        RectF progressRectF = new RectF(0, (height - barHeight) / 2, mCurrentLength, height - (height - barHeight) / 2);
        canvas.drawRoundRect(progressRectF, radius, radius, paint);

        canvas.drawCircle(mCurrentLength, mCurrentHeight, outerRadius, paint);

        // Clears the shader for the solid white centre and for the next track draw; antialiasing
        // is cleared too, so it is set again below.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(mCurrentLength, mCurrentHeight, innerRadius, paint);
    }

    /**
     * Rounds half away from zero: 15 dp at density 2 is 30 + 0.5, truncated to 30.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 设置当前进度 小余最大值
     *
     * @param currentCount
     */
    public void setCurrentCount(float currentCount) {
        // Only values above maxCount are clamped; smaller values, negatives included, are stored
        // as given.
        if (currentCount > maxCount) {
            currentCount = maxCount;
        }
        this.currentCount = currentCount;
        invalidate();
    }

    /**
     * 设置进度颜色
     *
     * @param SECTION_COLORS
     */
    public void setSECTION_COLORS(int[] SECTION_COLORS) {

        // Uses the size from the last measure. The next onMeasure rebuilds the gradient from
        // these colours at the new size.
        this.colors = SECTION_COLORS;
        gradient = new LinearGradient(0, (height - barHeight) / 2, width, height - (height - barHeight) / 2, SECTION_COLORS, null,
                Shader.TileMode.MIRROR);
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width follows the offer under EXACTLY or AT_MOST and is 0 when UNSPECIFIED; height is
        // the offered size only under EXACTLY, otherwise 15 dp, e.g. 30 px at density 2.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        } else {
            width = 0;
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = dpToPx(15);
        } else {
            height = heightSize;
        }
        setMeasuredDimension(width, height);

        // With height 30: track 12 px tall with corner radius 6, white circle radius 9, knob
        // radius 15.
        barHeight = height * 2.0f / 5;
        radius = barHeight / 2;
        innerRadius = height * 3.0f / 10;
        outerRadius = height / 2.0f;

        gradient = new LinearGradient(0, (height - barHeight) / 2, width, height - (height - barHeight) / 2, colors, null,
                Shader.TileMode.MIRROR);

        rect = new RectF(0, (height - barHeight) / 2, width, height - (height - barHeight) / 2);
    }
}
