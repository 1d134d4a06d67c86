/*
 * Draws a circular progress ring: a stroked arc that starts at twelve o'clock and sweeps clockwise
 * in proportion to progress out of 100. A filled dot of the same color sits at each end of the
 * arc, so both ends look rounded. setProgress stores the value and invalidates, and onDraw
 * recomputes the arc bounds from the measured size on every draw.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.app.R;
import com.zaltatro.svcommon.utils.DeviceInfo;

public class RoundProgressBar extends View {
    private int progress;
    private int strokeWidth;//进度条宽度
    private Paint progressPaint, dotPaint;
    private RectF arcBounds;
    /**
     * As a float, this makes progress * 360 / maxProgress a float division, so progress 25 sweeps
     * 90 degrees.
     */
    private static float maxProgress = 100f;

    public RoundProgressBar(Context context) {
        this(context, null);

    }

    public RoundProgressBar(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setColor(getContext().getResources().getColor(R.color.skin_common_widget));
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private void init() {
        // Default ring thickness is 5dp converted to pixels, and the end dots use half of it as
        // their radius.
        strokeWidth = DeviceInfo.dipToPx(getContext(), 5.0F);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getContext().getResources().getColor(R.color.skin_common_widget));
        // The measured size is still zero at construction, and onDraw resets these bounds before
        // each use.
        arcBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(getContext().getResources().getColor(R.color.skin_common_widget));
    }

    /**
     * Sets the ring's stroke width in pixels, which also makes the end dots half that radius, then
     * redraws.
     */
    public void setRadius(int radius) {
        this.strokeWidth = radius;
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        dotPaint.setColor(color);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At zero progress nothing is drawn, not even the start dot.
        if (progress == 0)
            return;
        /**
         * 画最外层的大圆弧
         */
        arcBounds.set((int) strokeWidth / 2, (int) strokeWidth / 2, getMeasuredWidth() - (int) strokeWidth / 2, getMeasuredHeight() - (int) strokeWidth / 2);
        // The bounds are inset by half the stroke so the stroke stays inside the view, and -90
        // degrees is the top.
        canvas.drawArc(arcBounds, -90, progress * 360 / maxProgress, false, progressPaint);
        // End angle in radians, measured the same way as drawArc. At progress 25 it is 0, so rX =
        // (width - stroke) / 2 and rY = 0, which places the end dot at the right side of the ring.
        double radian = Math.toRadians(progress * 360 / maxProgress - 90);
        double rX = (getMeasuredWidth() - strokeWidth) / 2 * Math.cos(radian);//获取圆中点坐标
        double rY = (getMeasuredHeight() - strokeWidth) / 2 * Math.sin(radian);
        canvas.drawCircle(getMeasuredWidth() / 2, strokeWidth / 2, strokeWidth / 2, dotPaint);//横坐标不变！！
        canvas.drawCircle((float) rX + getMeasuredWidth() / 2, (float) rY + getMeasuredHeight() / 2, strokeWidth / 2, dotPaint);
    }
}
