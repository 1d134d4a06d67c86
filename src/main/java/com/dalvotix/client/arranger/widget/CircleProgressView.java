/*
 * Draws a round record button whose outer ring shows progress. setColor, setMaxProgress and
 * setProgress only store values and invalidate. onDraw derives every size from the current view
 * bounds, so the button scales to whatever size it is laid out at.
 */
package com.dalvotix.client.arranger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button of the arranger: a filled circle in the current colour with a ring that fills
 * clockwise from the top as progress goes from 0 to the maximum (recorded seconds of the allowed
 * length).
 */
public class CircleProgressView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int maxProgress = 100;
    private float progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both rings are 4dp thick; at density 2 that is 8 px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.RED);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        // A maximum of zero or less becomes 1, so the sweep division in onDraw never divides by
        // zero.
        this.maxProgress = maxProgress > 0 ? maxProgress : 1;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped against the maximum in force now, so call setMaxProgress before setProgress;
        // changing the maximum later leaves the stored progress as it was.
        this.progress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 100 px view with 8 px strokes gives a ring radius of 50 − 8 = 42 and a filled
        // circle of radius 34, leaving a small gap between fill and ring.
        float radius = size / 2f - stroke;
        canvas.drawCircle(cx, cy, radius - stroke, fillPaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // Starts at −90°, the top, and sweeps clockwise; progress 30 of a maximum of 60 sweeps
        // 180°.
        canvas.drawArc(arcRect, -90, 360f * progress / maxProgress, false, progressPaint);
    }
}
