/*
 * Draws one line of white, anti-aliased 11 dp text, centered vertically, and draws 00:00 when no
 * text is set. The text is left-aligned unless the view's id is play_duration, which right-aligns
 * it. setTextView stores new text and requests a redraw.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;

/**
 * 滑动的textView
 */
public class SlidingTextView extends View {

    protected String defaultText = "00:00";
    private CharSequence text;
    private float textSize;
    private android.graphics.Paint paint;
    private android.graphics.Rect textBounds;

    public SlidingTextView(Context context) {
        super(context);
        initPaint();
    }

    public SlidingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public SlidingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    protected void initPaint() {
        paint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        textSize = ToolUtils.dip2px(getContext(), 11);
        paint.setTextSize(textSize);
        paint.setColor(0xffffffff);
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty text draws defaultText, which is protected so subclasses can change it.
        String text = String.valueOf(TextUtils.isEmpty(this.text) ? defaultText : this.text);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float textWidth = textBounds.width();
        // Measured from the glyph bounds on each draw, so the alignment and centering follow the
        // current text.
        float textHeight = textBounds.height();
        if (getId() == R.id.play_duration) {
            // The baseline sits half the text height below the middle, which centers the glyphs: a
            // 40 px high view with 10 px high text draws at y = 25. getHeight() / 2 is integer
            // division.
            canvas.drawText(text, getWidth() - textWidth, getHeight() / 2 + textHeight / 2, paint);
        } else {
            canvas.drawText(text, 0, getHeight() / 2 + textHeight / 2, paint);
        }
    }

    public void setTextView(CharSequence text) {
        this.text = text;
        // postInvalidate allows this to be called from any thread.
        this.postInvalidate();
    }
}
