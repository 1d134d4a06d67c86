/*
 * Measure breaks the row with no width limit, so the whole row comes back as one line, and keeps
 * that line for drawing. The cell's height is that line's height, and the row margin is split into
 * a top and a bottom margin. Drawing clips to the cell. The highlight is chosen on each draw by
 * comparing the attach info's current line with this row's line number.
 */
package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.breakline.LyricLineInfo;
import com.zaltatro.framework.lyric4.cell.breakline.WrapLineStrategy;

/**
 * 单行歌词单元: a lyric row on one line, centred when it fits and starting at the left edge when
 * it is wider than the view; the row being sung is drawn in the highlight colour.
 */
public class SingleLineCell extends LyricRowCell {
    protected LyricLineInfo mLyricLineInfo;

    public SingleLineCell(Context context, String[] lyricChar, AttachInfo attachInfo, int line) {
        super(context, lyricChar, attachInfo, line);
    }

    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        // With Float.MAX_VALUE as the limit the strategy never breaks the row, so only element 0
        // is used.
        mLyricLineInfo = new WrapLineStrategy().breakLine(mLyricChar, getDefaultPaint(), Float.MAX_VALUE)[0];
        // Integer division puts the odd pixel at the bottom: a margin of 25 gives 12 on top and 13
        // below.
        mMarginTop = mAttachInfo.getCellRowMargin() / 2;
        mMarginBottom = mAttachInfo.getCellRowMargin() - mMarginTop;
        setMeasuredSize(widthSize, (int) Math.ceil(mLyricLineInfo.getLineHeight()));
    }

    @Override
    public int getSingleLineHeight() {
        return getHeight();
    }

    /**
     * What the line draws stays inside the cell.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing has been measured yet, so there is no line to draw.
        if (mLyricLineInfo == null) {
            return;
        }
        Rect rect = getCellRect();
        Paint paint = getDefaultPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineWidth = mLyricLineInfo.getLineWidth();
        // A line wider than the cell starts at the left edge and the clip cuts it off on the
        // right; e.g. a 300-wide line in a 1080-wide cell starts at left + 390.
        float x = lineWidth <= rect.width() ? rect.left + (rect.width() - lineWidth) / 2.0F : rect.left;
        // Subtracting the negative font top puts the top of the glyph box on the cell's top.
        float y = rect.top - fontMetrics.top;
        canvas.save();
        canvas.clipRect(rect);
        drawLyricLine(canvas, mLyricLineInfo.getLine(), x, y, paint);
        canvas.restore();
    }

    protected void drawLyricLine(Canvas canvas, String line, float startX, float startY, Paint basePaint) {
        mIsHighLighting = getAttachInfo().getCurrentHighLightLine() == mLine;
        if (mAttachInfo.isStroke()) {
            // The stroke copy is drawn first, shifted left and down by the stroke size, so the
            // main text is painted over it.
            canvas.drawText(line, startX - mAttachInfo.getStrokeSize(), startY + mAttachInfo.getStrokeSize(), getStrokePaint());
        }
        canvas.drawText(line, startX, startY, mIsHighLighting ? getHighLightPaint() : basePaint);
    }
}
