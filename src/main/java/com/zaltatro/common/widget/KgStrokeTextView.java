/*
 * Draws the view's text twice: first as an outline in a separate stroke colour, then as the normal
 * filled text on top. Stroke colour and width come from XML attributes or their defaults, and
 * onDraw swaps the paint style and text colour around the two passes. Redraw requests are dropped
 * during the outline pass. Focus state is set by hand: isFocused reports a flag changed only
 * through setHasFocus, and focus-loss events are not passed on.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.app.R;

public class KgStrokeTextView extends TextView {

    protected int strokeColor = 0xFF000000;
    protected float strokeWidth = 1.0f;

    /**
     * Set only for the duration of the outline pass so invalidate can tell that pass apart.
     */
    private boolean drawingStroke; //是否正在画描边文本
    private boolean hasStroke = true; //是否包含描边
    private boolean focused;

    public KgStrokeTextView(final Context context) {
        this(context, null);
    }

    public KgStrokeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KgStrokeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        loadAttributes(context, attrs);
        updatePaint();
    }

    private void loadAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            strokeColor = array.getColor(R.styleable.StrokeTextView_strokeTextColor, 0xFF000000);
            // getDimension returns pixels, so the fallback width is 1px, not 1dp.
            strokeWidth = array.getDimension(R.styleable.StrokeTextView_strokeTextWidth, 1.0f);// 设置默认值
            array.recycle();
        }
    }

    public void updatePaint() {
        final TextPaint paint = getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (hasStroke) {
            drawingStroke = true;
            final TextPaint paint = getPaint();
            // Captured before the colour is replaced, so the fill pass can restore the full
            // state-dependent colour list, not just the current colour.
            final ColorStateList textColors = getTextColors();
            paint.setStyle(Paint.Style.STROKE); // 先绘制描边

            this.setTextColor(getStrokeColor());
            // Set again on every draw because the width on the shared paint may have been changed
            // since updatePaint ran.
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL); // 再绘制文本
            // The fill pass uses the text colour that was set before the stroke pass.
            this.setTextColor(textColors);
            drawingStroke = false;
        }

        // Runs whether or not hasStroke is set; with the stroke disabled, this is the only pass.
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (drawingStroke)  //绘制描边的过程抛弃invalidate, 避免再次绘制惹的祸
            return;
        super.invalidate();
    }

    /**
     * 设置是否包含描边
     */
    public void setHasStroke(boolean hasStroke) {
        // No redraw is requested here, so the change shows on the next draw.
        this.hasStroke = hasStroke;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // 只处理获得焦点
        if (gainFocus) {
            // A focus-loss event never reaches TextView, so its loss handling does not run.
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // 只处理获得窗口焦点
        if (hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean isFocused() {
        // TextView code that asks isFocused follows this flag, not the view's real focus.
        return focused;
    }

    public void setHasFocus(boolean hasFocus) {
        if (focused != hasFocus) {
            focused = hasFocus;
            // Calls the superclass handler directly, skipping this class's filter, so a false
            // value is passed through as well.
            super.onWindowFocusChanged(hasFocus);
        }
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }
}
