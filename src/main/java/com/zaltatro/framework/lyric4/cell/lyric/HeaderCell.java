/*
 * Measure reports the fixed height, and one shared paint is restyled on each use. Drawing and hit
 * testing both get that paint through getMessagePaint, so the hit box is measured at the same size
 * the text is drawn. Hiding the message stops it being drawn and makes the whole cell count as
 * blank, but does not change the cell's height.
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
 * The top of the lyric: a spacer of a fixed height with a message centred in it, in the header
 * colour and size. The message can be hidden.
 */
public class HeaderCell extends Cell {
    private final int mCellHeight;
    private final String mMessage;
    private boolean mMessageVisible = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HeaderCell(Context context, int height, String message, AttachInfo attachInfo) {
        super(context, attachInfo);
        this.mCellHeight = height;
        this.mMessage = message;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Only the flag changes, and nothing here requests a redraw, so the change shows on the next
     * draw.
     */
    public void setMessageVisible(boolean visible) {
        this.mMessageVisible = visible;
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        setMeasuredSize(widthSize, mCellHeight);
    }

    /**
     * Applies the current header colour, size and alpha to the shared paint. Callers must get the
     * paint through here before measuring, so that widths match the drawn text.
     */
    private Paint getMessagePaint() {
        mPaint.setColor(mAttachInfo.getHeaderTextColor());
        mPaint.setTextSize(mAttachInfo.getHeaderTextSize());
        mPaint.setAlpha(getAlphaValue());
        return mPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mMessageVisible || TextUtils.isEmpty(mMessage)) {
            return;
        }
        Rect rect = getCellRect();
        Paint paint = getMessagePaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Uses the same baseline centring as the footer: subtracting the average of the font's top
        // and bottom centres the glyph box on centerY.
        canvas.drawText(mMessage, rect.centerX(), rect.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2.0F, paint);
    }

    /**
     * Outside the message's text, or anywhere when the message is hidden.
     */
    @Override
    public boolean isInBlankArea(float x, float y) {
        if (!mMessageVisible || TextUtils.isEmpty(mMessage)) {
            return true;
        }
        Rect rect = getCellRect();
        Paint paint = getMessagePaint();
        // The hit box is the text's measured width by its full font height, centred on the cell
        // like the drawn text; e.g. a width of 200 at centerX 540 covers x from 440 to 640.
        float halfWidth = paint.measureText(mMessage) / 2.0F;
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float halfHeight = (fontMetrics.bottom - fontMetrics.top) / 2.0F;
        // Strict comparisons mean a point exactly on the box edge counts as on the text, not
        // blank.
        return x < rect.centerX() - halfWidth || x > rect.centerX() + halfWidth
                || y < rect.centerY() - halfHeight || y > rect.centerY() + halfHeight;
    }
}
