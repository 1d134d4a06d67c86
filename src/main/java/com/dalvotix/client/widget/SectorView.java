/*
 * Draws a dimmed pie that shrinks as progress grows, plus two dashed radius lines and a dot
 * marking the start and the current progress angle. setProgress clamps the value to 0..360, moves
 * the pie's start angle and requests a redraw; onDraw recomputes all geometry from the current
 * size each time.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.util.DisplayUtil;

public class SectorView extends View {
    private Paint arcPaint;
    private Paint linePaint;
    private RectF arcRect;
    private int startDegrees;
    private int arcStartAngle;
    private Point centerPoint;
    private Point tipPoint;
    private Point progressPoint;
    private int outerRadius;
    private int innerRadius;
    private DashPathEffect dashEffect;
    private int progress;
    private int padding;
    private Paint dotPaint;

    public SectorView(Context context) {
        super(context);
        initView();
    }

    public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.parseColor("#bc000000"));
        arcRect = new RectF();
        // Canvas angles start at 3 o'clock and run clockwise, so 90 points straight down.
        startDegrees = 90;
        arcStartAngle = 90;
        padding = DisplayUtil.dip2px(getContext(), 5);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#FF00B8A1"));
        linePaint.setAntiAlias(true);
        // Dashes alternate 5 px drawn and 5 px gap.
        dashEffect = new DashPathEffect(new float[]{5,5}, 1);
        linePaint.setPathEffect(dashEffect);
        linePaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 2));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.parseColor("#FF00B8A1"));

        centerPoint = new Point();
        tipPoint = new Point();
        progressPoint = new Point();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        arcRect.set(0 + padding, 0 + padding, getWidth() - padding, getHeight() - padding);
        // The sweep equals 360 - progress because arcStartAngle is startDegrees + progress:
        // progress 90 with startDegrees 90 starts at 180 and sweeps 270, and progress 0 fills the
        // whole circle.
        canvas.drawArc(arcRect, arcStartAngle, 360 + startDegrees - arcStartAngle, true, arcPaint);

        // The outer radius equals the arc's radius after 5dp padding on each side, so the first
        // line ends on the arc edge; width 200 px at 2 px per dp gives outer 90 and inner 91.
        outerRadius = (getWidth() - DisplayUtil.dip2px(getContext(), 10)) / 2;
        innerRadius = (getWidth() - DisplayUtil.dip2px(getContext(), 9)) / 2;
        centerPoint.set(getWidth() / 2, getWidth() / 2);
        // Angle 0 gives sin 0 and cos 1, so this point is directly below the center.
        tipPoint.set((int) (centerPoint.x + outerRadius * Math.sin(Math.toRadians(0))), (int) (centerPoint.y + outerRadius * Math.cos(Math.toRadians(0))));
        // Subtracting sin moves the point clockwise from the bottom as progress grows: 90 puts it
        // left of the center, 180 above it.
        progressPoint.set((int) (centerPoint.x - innerRadius * Math.sin(progress * Math.PI / 180)), (int) (centerPoint.y + innerRadius * Math.cos(progress * Math.PI / 180)));
        canvas.drawLine(centerPoint.x, centerPoint.y, tipPoint.x, tipPoint.y, linePaint);
        canvas.drawLine(centerPoint.x, centerPoint.y, progressPoint.x, progressPoint.y, linePaint);
        canvas.drawCircle(progressPoint.x, progressPoint.y, DisplayUtil.dip2px(getContext(), 3), dotPaint);

    }

    public void setStartDrgrees(int drgrees){
        // Reaches the pie only after the next setProgress call, where arcStartAngle is recomputed.
        startDegrees = drgrees;
    }

    public void setProgress(int p){
        if (p > 360) p = 360;
        if (p < 0) p = 0;
        arcStartAngle = startDegrees + p;
        progress = p;
        invalidate();
    }
}
