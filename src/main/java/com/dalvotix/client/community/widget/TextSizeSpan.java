/*
 * Replaces a run of text with the same characters drawn at a fixed pixel size taken from the
 * constructor, leaving the paint's other settings as they are. getSize and draw both build a copy
 * of the line's paint with that size, so the reported width matches what is drawn.
 */
package com.dalvotix.client.community.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * Draws its text at a fixed size, vertically centered between top and bottom.
 */
public class TextSizeSpan extends ReplacementSpan {
    private float textSize;
    public TextSizeSpan(float textSize){
        this.textSize = textSize;
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        CharSequence subSequence = text.subSequence(start, end);
        TextPaint textPaint = createTextPaint(paint);
        // The width is measured with the fixed size, not the surrounding text's size.
        return (int)textPaint.measureText(subSequence.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        CharSequence subSequence = text.subSequence(start, end);
        TextPaint textPaint = createTextPaint(paint);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Midpoint of the glyphs (baseline y shifted by ascent and descent) minus midpoint of the
        // line box; e.g. y=40, ascent=-20, descent=5 gives 32, top=10 and bottom=50 give 30, so
        // validHeight=2 and the baseline moves up to 38.
        int validHeight = (y + fm.descent + y + fm.ascent) / 2 - (bottom + top) / 2;
        canvas.drawText(subSequence.toString(),x,y - validHeight,textPaint);
    }

    private TextPaint createTextPaint(Paint paint){
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(textSize);
        return textPaint;
    }
}
