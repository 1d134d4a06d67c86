/*
 * Measures and draws one line of text in the footer style, taking its colour, size and spacing
 * from the shared settings and its fade from the cell's alpha, so a new measure and draw picks up
 * any change.
 */
package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * The copyright line under the lyric rows, one line high, centred, in the footer colour and size.
 */
public class CopyRightCell extends Cell {
    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CopyRightCell(Context context, String text, AttachInfo attachInfo) {
        super(context, attachInfo);
        this.mText = text;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Settings and alpha are applied again on each call, so the group's fading takes effect.
     */
    private Paint getTextPaint() {
        mPaint.setColor(mAttachInfo.getFooterTextColor());
        mPaint.setTextSize(mAttachInfo.getFooterTextSize());
        mPaint.setAlpha(getAlphaValue());
        return mPaint;
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        Paint.FontMetrics fontMetrics = getTextPaint().getFontMetrics();
        mMarginTop = mAttachInfo.getCellRowMargin() / 2;
        // The odd pixel goes below: a row margin of 7 gives 3 above and 4 below.
        mMarginBottom = mAttachInfo.getCellRowMargin() - mMarginTop;
        setMeasuredSize(widthSize, (int) Math.ceil(fontMetrics.bottom - fontMetrics.top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getCellRect();
        Paint paint = getTextPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // fontMetrics.top is negative, so the font's top meets the cell's top; x is the centre
        // because of the centred alignment.
        canvas.drawText(mText, rect.centerX(), rect.top - fontMetrics.top, paint);
    }
}
