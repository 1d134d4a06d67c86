/*
 * Measure reports the offered width with the fixed height, whatever height is offered. Each draw
 * reads the colour and size from the attach info again, so a change there shows on the next frame
 * without rebuilding the cell.
 */
package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * The bottom of the lyric: a spacer of a fixed height with a message centred in it, in the
 * footer colour and size.
 */
public class FooterCell extends Cell {
    private final int mCellHeight;
    private final String mMessage;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FooterCell(Context context, int height, String message, AttachInfo attachInfo) {
        super(context, attachInfo);
        this.mCellHeight = height;
        this.mMessage = message;
        // Centre alignment makes drawText's x the middle of the text, so passing rect.centerX()
        // centres it horizontally.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        setMeasuredSize(widthSize, mCellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty message draws nothing, which leaves a blank spacer.
        if (TextUtils.isEmpty(mMessage)) {
            return;
        }
        mPaint.setColor(mAttachInfo.getFooterTextColor());
        mPaint.setTextSize(mAttachInfo.getFooterTextSize());
        mPaint.setAlpha(getAlphaValue());
        Rect rect = getCellRect();
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // Font top is negative and bottom positive, so subtracting their average from centerY puts
        // the middle of the glyph box on the centre; e.g. top -30 and bottom 10 give a baseline at
        // centerY + 10.
        canvas.drawText(mMessage, rect.centerX(), rect.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2.0F, mPaint);
    }
}
