/*
 * Draws a recording's progress as a strip of thin rounded bars whose heights repeat a five-value
 * pattern derived from the view height. Bars up to the playback position are painted in a progress
 * color, and a taller marker is drawn at that position. Heights are kept in strokeWidth units
 * (1dp) and scaled to pixels when drawn. layoutBars computes the geometry once the view has a
 * size: on the first global layout, and from onMeasure or window focus while barCount is still at
 * most 1. setMax and setProgress only store values and do not invalidate, so changes appear on the
 * next redraw.
 */
package com.dalvotix.client.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.util.ColorUtil;
import com.dalvotix.client.util.DisplayUtil;

import java.util.LinkedList;

/**
 *
 * 录音播放进度
 */
public class RecordPlayBar extends View {
    /**
     * The progress x is width * progress / max, and it is used only while progress is greater than
     * 0.
     */
    private int max, progress;
    private int progressColor, barColor;
    /**
     * Scratch values: layoutBars sets barX and barGap to compute barCount, then drawBars and
     * drawProgress overwrite them for each bar they draw.
     */
    private float barX, progressX;
    /**
     * Height of the progress marker in strokeWidth units; 18 until buildBarHeights replaces it.
     */
    private int maxBarHeight;
    private int barCount;
    private float strokeWidth;
    private float barGap, gapRatio;
    private float barHalfHeight;
    /**
     * The repeating height pattern in strokeWidth units; empty until the first layout with a size,
     * and onDraw draws nothing while it is empty.
     */
    private LinkedList<Integer> barHeights;
    private BarListener listener;
    private final String tag = "RecordPlayBar";
    private Paint paint;

    public RecordPlayBar(Context context) {
        super(context);
        maxBarHeight = 18;
        barHeights = new LinkedList<>();
        gapRatio = 1.9f;
        initView();
    }

    public RecordPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxBarHeight = 18;
        barHeights = new LinkedList<>();
        gapRatio = 1.9f;
        initView();
    }

    public RecordPlayBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxBarHeight = 18;
        barHeights = new LinkedList<>();
        gapRatio = 1.9f;
        initView();
    }

    public RecordPlayBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        maxBarHeight = 18;
        barHeights = new LinkedList<>();
        gapRatio = 1.9f;
        initView();
    }

    public void setListener(BarListener l) {
        listener = l;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
    }

    public synchronized void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    private void initView() {
        // Both colors pass through ColorUtil.getAlphaColor with 0.7; the bar color is read from
        // the skin manager when the view is constructed.
        progressColor = ColorUtil.getAlphaColor(Color.parseColor("#6C95FF"), 0.7f);
        barColor = ColorUtil.getAlphaColor(SkinManager.getInstance().getInteger(R.color.b_color_c4), 0.7f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        strokeWidth = DisplayUtil.dip2px(getContext(), 1);
        // The listener removes itself on the first global layout, so this path lays out only once;
        // later layouts come from onMeasure or window focus.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutBars(getWidth(), getHeight());
            }
        });
    }

    private void layoutBars(int width, int height) {
        // A zero or negative size leaves barCount as it was, which lets onMeasure and
        // onWindowFocusChanged retry later.
        if (width <= 0 || height <= 0)
            return;
        buildBarHeights(height);
        barX = strokeWidth * 2;
        barGap = barX * gapRatio;
        // Each bar's pitch is barX + barGap = 2 strokes + 3.8 strokes, truncated to whole pixels.
        // Example: strokeWidth 3 px gives barX 6, barGap 11.4 and pitch 17, so a width of 340
        // gives 340/17 + 1 = 21 bars.
        barCount = (width / (int) (barX + barGap)) + 1;
        invalidate();
    }

    private void buildBarHeights(int height) {
        // For example, height 96 gives a half of 48, so the entries are 8, 6, 6, 8, 12.
        // maxBarHeight becomes 12 plus 2dp expressed in strokeWidth units.
        int min = (height / 2) / 6;
        int min2 = (height / 2) / 8;
        int max = (height / 2) / 4;
        maxBarHeight = max + Math.round(DisplayUtil.dip2px(getContext(), 2) / strokeWidth);
        barHeights.clear();
        barHeights.add(min);
        barHeights.add(min2);
        barHeights.add(min2);
        barHeights.add(min);
        barHeights.add(max);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (barHeights == null || barHeights.isEmpty()) {
            canvas.restore();
            return;
        }
        drawBars(canvas);
        drawProgress(canvas);
        canvas.restore();
    }

    private RectF barRect = new RectF();

    private void drawBars(Canvas canvas) {
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(barColor);
        int centerY = getHeight() / 2;
        for (int i = 0; i < barCount; i++) {
            // Bar i starts at i*2*strokeWidth*(1+gapRatio), that is i*5.8 strokes, which matches
            // the pitch used for barCount apart from its truncation. With strokeWidth 3, bar 2
            // spans 34.8 to 37.8 px.
            barX = i * 2 * strokeWidth;
            barGap = gapRatio * barX;
            barRect.left = barX + barGap;
            barRect.right = barX + barGap + strokeWidth;
            // Heights cycle through the pattern with i % size and are scaled by strokeWidth, then
            // centered vertically. Example: an entry of 8 with strokeWidth 3 gives a bar 24 px
            // tall, from centerY-12 to centerY+12.
            barHalfHeight = barHeights.get(i % barHeights.size()) * strokeWidth / 2;
            barRect.top = centerY - barHalfHeight;
            barRect.bottom = centerY + barHalfHeight;
            // With progress 0, every bar keeps the bar color set before the loop. Otherwise, a bar
            // whose right edge lies beyond progressX + strokeWidth stays bar-colored. Example:
            // width 300, progress 50 of 100 and strokeWidth 1 give progressX 150, so a bar ending
            // at 152 stays bar-colored and one ending at 150 is progress-colored.
            if (progress > 0) {
                progressX = getWidth() * ((float) progress / (float) max);
                if (progressX + strokeWidth < barRect.right) {
                    paint.setColor(barColor);
                } else {
                    paint.setColor(progressColor);
                }
            }
            canvas.drawRoundRect(barRect, 4, 4, paint);
        }
    }

    private void drawProgress(Canvas canvas) {
        if (progress > 0) {
            int centerY = getHeight() / 2;
            paint.setColor(progressColor);
            paint.setStrokeWidth(strokeWidth);
            // The marker is one stroke wide at the progress x and spans maxBarHeight strokes,
            // which makes it taller than any pattern bar.
            barX = getWidth() * ((float) progress / (float) max);
            barRect.left = barX;
            barRect.right = barX + strokeWidth;
            barHalfHeight = maxBarHeight * strokeWidth / 2;
            barRect.top = centerY - barHalfHeight;
            barRect.bottom = centerY + barHalfHeight;
            canvas.drawRoundRect(barRect, 4, 4, paint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Retries layout when focus arrives if earlier attempts had no size.
            if (barCount <= 1)
                layoutBars(getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        // Layout runs only while barCount is at most 1, so once a layout has succeeded, later size
        // changes keep the old bar count.
        if (barCount <= 1)
            layoutBars(width, height);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // The spec size is returned whatever the mode; a size of 0 is skipped by layoutBars.
        return size;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        return size;
    }

    public interface BarListener {
    }
}
