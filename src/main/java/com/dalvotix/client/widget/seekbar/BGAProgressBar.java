/*
 * Draws a progress bar in one of several styles chosen from XML attributes; the horizontal and
 * circle styles are measured and painted here, while the other styles defer to the platform
 * ProgressBar. Construction seeds defaults, lets each attribute set in XML override them, and then
 * records the thicker stroke and the configured radius. onMeasure sizes the view and derives
 * barWidth, radius and arcRect, which the draw methods later read, so drawing relies on a prior
 * measure. One shared Paint is reconfigured before every line, arc or label, and updateText
 * refreshes the percentage label and its pixel bounds.
 */
package com.dalvotix.client.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

public class BGAProgressBar extends ProgressBar {
    private static final String TAG = BGAProgressBar.class.getSimpleName();

    /**
     * Shared by every draw path, so each path sets colour, stroke width and style before drawing
     * instead of relying on what the previous call left behind.
     */
    private Paint paint;
    private ProgressStyle style;
    // --horizontal and circle attrs
    private int textColor;
    private int textSize;
    private int textGap;
    private int unfilledColor;
    private int progressColor;
    private int progressHeight;

    private int unfilledHeight;

    /**
     * text, textWidth and textHeight are recomputed by updateText on each measure or draw that
     * shows the label; textBounds is reused across those calls.
     */
    private String text;
    private Rect textBounds = new Rect();
    private int textWidth;
    private int textHeight;

    // --horizontal attrs
    private boolean roundCap;
    private boolean hideText;
    /**
     * Drawable length of the horizontal bar, the measured width minus horizontal padding; it is
     * set only in the horizontal branch of onMeasure.
     */
    private int barWidth;

    // --circle attrs
    private RectF arcRect;
    /**
     * Drawn radius, rewritten on each circle measure to fit the final size; configuredRadius keeps
     * the value from defaults or XML so every measure starts from it.
     */
    private int radius;
    private int configuredRadius;

    /**
     * The circle style reserves this thickness in its size and shifts drawing by half of it, so
     * strokes centred on the path stay inside the view.
     */
    private int maxStroke;

    /**
     * 进度条样式
     */
    private enum ProgressStyle {
        System,
        Horizontal,
        Circle,
        Comet,
        Wave
    }

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public BGAProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults must come first because parseAttr falls back to the current field values and
        // the round-cap attribute writes to paint.
        initDefaults(context);
        readAttributes(context, attrs);

        // Taken after the attributes are read so XML heights count; with the default 2dp and 1dp
        // it is the 2dp height.
        maxStroke = Math.max(progressHeight,unfilledHeight);
        configuredRadius = radius;
    }

    private void initDefaults(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // --default
        style = ProgressStyle.System;
        // --horizontal and circle
        textColor = Color.parseColor("#70A800");
        textSize = BGAProgressBar.spToPx(context, 10f);
        textGap = BGAProgressBar.dpToPx(context, 4f);
        progressColor = Color.parseColor("#70A800");
        progressHeight = BGAProgressBar.dpToPx(context, 2f);
        unfilledColor = Color.parseColor("#CCCCCC");
        unfilledHeight = BGAProgressBar.dpToPx(context,1f);
        // --horizontal
        roundCap = false;
        hideText = false;
        // --circle
        radius = BGAProgressBar.dpToPx(context, 16f);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.BGAProgressBar);
        // Only attributes actually present are returned by getIndex, so unset ones keep their
        // defaults.
        final int n = attributes.getIndexCount();
        for (int i = 0; i < n; i++) {
            final int attr = attributes.getIndex(i);
            this.parseAttr(attr, attributes);
        }
        attributes.recycle();
    }

    // attr 为 R.styleable.BGAProgressBar 中属性的下标
    protected void parseAttr(int attr, TypedArray attributes) {
        // Each literal is a position in R.styleable.BGAProgressBar, and each branch passes the
        // current field as the fallback value.
        if (attr == 2) {
            int ordinal = attributes.getInt(attr, ProgressStyle.System.ordinal());
            // The stored integer picks the enum by ordinal: 0 System, 1 Horizontal, 2 Circle, 3
            // Comet, 4 Wave.
            style = ProgressStyle.values()[ordinal];

        } else if (attr == 6) {
            textColor = attributes.getColor(attr, textColor);

        } else if (attr == 8) {
            textSize = attributes.getDimensionPixelOffset(attr, textSize);

        } else if (attr == 7) {
            textGap = attributes.getDimensionPixelOffset(attr, textGap);

        } else if (attr == 4) {
            progressColor = attributes.getColor(attr, progressColor);

        } else if (attr == 5) {
            progressHeight = attributes.getDimensionPixelOffset(attr, progressHeight);

        } else if (attr == 9) {
            unfilledColor = attributes.getColor(attr, unfilledColor);

        } else if (attr == 10) {
            unfilledHeight = attributes.getDimensionPixelOffset(attr, unfilledHeight);

        } else if (attr == 0) {
            roundCap = attributes.getBoolean(attr, roundCap);
            if (roundCap) {
                // Applied to the shared paint when parsed, so the horizontal lines get rounded
                // ends.
                paint.setStrokeCap(Paint.Cap.ROUND);
            }

        } else if (attr == 1) {
            hideText = attributes.getBoolean(attr, hideText);

        } else if (attr == 3) {
            radius = attributes.getDimensionPixelOffset(attr, radius);

        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (style == ProgressStyle.System) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (style == ProgressStyle.Horizontal) {
            // update text size
            updateText();

            // calc width
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // calc height
            int height = getPaddingTop() + getPaddingBottom();
            // Height is padding plus the tallest item: with 12px text over 4px and 2px strokes it
            // is padding + 12, or padding + 4 when the text is hidden.
            if (hideText) {
                int dy = Math.max(progressHeight,unfilledHeight);
                height += dy;
            } else {
                // progress height and text height
                int maxHeight = Math.max(textHeight, Math.max(progressHeight, unfilledHeight));
                height += maxHeight;
            }
            // measure the height as much as needed by content
            height = resolveSize(height, heightMeasureSpec);

            setMeasuredDimension(width, height);

            // Read from getMeasuredWidth, so it must follow setMeasuredDimension.
            barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        } else if (style == ProgressStyle.Circle) {
            // Desired size is the diameter plus the thicker stroke plus horizontal padding; taking
            // the smaller of the width and height results keeps the view square.
            int contentSize = (configuredRadius * 2) + (maxStroke) + getPaddingLeft() + getPaddingRight();
            int width = Math.min(resolveSize(contentSize, widthMeasureSpec),
                    resolveSize(contentSize, heightMeasureSpec));
            // The radius is refitted to the final size for drawing. Squeezed to 60, it becomes (60 -
            // 4) / 2 = 28, and a later measure still starts from the configured radius.
            radius = (width - getPaddingLeft() - getPaddingRight() - maxStroke) / 2;
            if (arcRect == null) {
                arcRect = new RectF();
            }
            // Placed at the origin because drawCircle translates the canvas by padding and half
            // the stroke before drawing.
            arcRect.set(0, 0, radius * 2, radius * 2);
            setMeasuredDimension(width, width);
        } else if (style == ProgressStyle.Comet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }else if (style == ProgressStyle.Wave) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (style == ProgressStyle.System) {
            super.onDraw(canvas);
        } else if (style == ProgressStyle.Horizontal) {
            drawHorizontal(canvas);
        } else if (style == ProgressStyle.Circle) {
            drawCircle(canvas);
        }else if (style == ProgressStyle.Comet) {
            super.onDraw(canvas);
        }else if (style == ProgressStyle.Wave) {
            super.onDraw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas) {
        canvas.save();
        // Origin moves to the left padding and the vertical centre, so every line is drawn at y 0.
        canvas.translate(getPaddingLeft(), getMeasuredHeight() / 2f);

        // Filled length in pixels, e.g. progress 50 of 100 on a 200px bar gives 100.
        float dx = (1f * getProgress() / getMax()) * barWidth;
        if (hideText) {
            // 不显示text的horizontal
            // 经过的progress bar
            if (dx > barWidth) dx = barWidth;
            if (dx > 0) {
                paint.setColor(progressColor);
                paint.setStrokeWidth(progressHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0, 0, dx, 0, paint);
            }

            // 未经过的progress bar
            if (roundCap) {
                // 如果设置了roundCap，那么补偿left一个帽子长度
                dx = dx + (progressHeight + unfilledHeight) * 1f / 2;
            }
            if (dx < barWidth) {
                paint.setColor(unfilledColor);
                paint.setStrokeWidth(unfilledHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(dx, 0, barWidth, 0, paint);
            }
        } else {
            // 显示text的horizontal
            updateText();
            // Leaves room for the gap and label at the end: with barWidth 200, textWidth 20 and
            // textGap 8 the fill stops at 172.
            int max = barWidth - textWidth - textGap;
            if(dx > max) dx = max;

            // 经过的progress bar
            if (dx > 0) {
                paint.setColor(progressColor);
                paint.setStrokeWidth(progressHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0, 0, dx, 0, paint);
            }

            // 中间的text
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            float startX = dx;
            // The gap before the label is added only once some fill is drawn, so at zero progress
            // the label starts at the left edge.
            if(dx >0) startX += textGap;
            // A baseline half the label height below the line roughly centres the glyphs on it.
            canvas.drawText(text, startX, textHeight / 2, paint);

            // 未经过的progress bar
            int offset = textWidth + textGap;
            // Continuing the example, a 100px fill puts the label at 108 and the unfilled line
            // from 136 to 200, leaving a gap after the label too.
            float skipX = startX + offset;
            if(skipX < barWidth) {
                paint.setColor(unfilledColor);
                paint.setStrokeWidth(unfilledHeight);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(skipX, 0, barWidth, 0, paint);
            }
        }
        canvas.restore();
    }

    private void drawCircle(Canvas canvas) {
        canvas.save();
        // The stroke straddles the circle path, so shifting by padding plus half the thicker
        // stroke keeps it from being cut at the top and left.
        float dx = getPaddingLeft() + (maxStroke) / 2f;
        float dy = getPaddingTop() + (maxStroke) / 2f;

        if(KGLog.isDebug()){
            KGLog.d(TAG,"dx="+dx+"  =="+(getPaddingLeft()+(maxStroke)/2));
            KGLog.d(TAG,"dy="+dy+"  =="+(getPaddingTop()+(maxStroke)/2));
        }

        canvas.translate(dx, dy);

        // Adds anti-aliasing and bitmap filtering to everything drawn on this canvas from here on.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // draw unfill circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unfilledColor);
        paint.setStrokeWidth(unfilledHeight);
        // Full ring centred at (radius, radius), the same circle that arcRect bounds.
        canvas.drawCircle(radius, radius, radius, paint);

        // draw progress
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressHeight);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float sweep = 0;
        if (getProgress() > 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise: progress 25 of 100 gives 90
            // degrees, ending at the right side.
            sweep = (1f * getProgress() / getMax()) * 360f;
            canvas.drawArc(arcRect, -90, sweep, false, paint);
        }

        // draw text
        if (!hideText) {
            updateText();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // Align.CENTER centres the label on x radius, with the baseline half its height below
            // the centre.
            canvas.drawText(text, radius, radius + textHeight / 2, paint);
        }
        canvas.restore();
    }

    private void updateText() {
        // Float division then truncation: 37 of 200 is 18.5 percent, shown as 18%.
        int progress = (int) (getProgress() * 1f / getMax() * 100f);
        text = String.format("%d",progress)+"%";
        // Size and style are set before measuring because getTextBounds depends on them.
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    public static int dpToPx(Context _context, float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, _context.getResources().getDisplayMetrics());
        // The cast truncates: 2dp at density 1.5 gives 3px, but 1dp at that density gives 1px.
        return (int) px;
    }

    public static int spToPx(Context _context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, _context.getResources().getDisplayMetrics());
        return (int) px;
    }

}
