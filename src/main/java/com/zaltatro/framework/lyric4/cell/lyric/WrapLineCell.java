package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.breakline.LyricLineInfo;
import com.zaltatro.framework.lyric4.cell.breakline.WrapLineStrategy;

/**
 * 换行歌词单元: a lyric row broken into centred lines no wider than the break factor times the
 * view width. While the row is sung, the sung words and the sung part of the current word are
 * drawn in the highlight colour.
 */
public class WrapLineCell extends LyricRowCell {
    protected WrapLineStrategy mBreakLineStrategy = new WrapLineStrategy();
    protected LyricLineInfo[] mLyricLineInfo;

    public WrapLineCell(Context context, String[] lyricChar, AttachInfo attachInfo, int line) {
        super(context, lyricChar, attachInfo, line);
    }

    /**
     * The lines are broken again on every measure, since the width and zoom may have changed. The
     * row margin is split between the top and the bottom.
     */
    @Override
    protected void onMeasure(int widthSize, int heightSize) {
        Paint paint = getDefaultPaint();
        mLyricLineInfo = mBreakLineStrategy.breakLine(mLyricChar, paint, widthSize * mAttachInfo.getBreakFactor());
        float height = 0;
        for (int i = 0; i < mLyricLineInfo.length; i++) {
            height += mLyricLineInfo[i].getLineHeight();
            if (i > 0) {
                height += mAttachInfo.getCellLineSpacing();
            }
        }
        mMarginTop = mAttachInfo.getCellRowMargin() / 2;
        mMarginBottom = mAttachInfo.getCellRowMargin() - mMarginTop;
        setMeasuredSize(widthSize, (int) Math.ceil(height));
    }

    @Override
    public int getSingleLineHeight() {
        Paint.FontMetrics fontMetrics = getDefaultPaint().getFontMetrics();
        return (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLyricLineInfo == null) {
            return;
        }
        Rect rect = getCellRect();
        Paint paint = getDefaultPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = rect.top;
        int startIndex = 0;
        for (LyricLineInfo lineInfo : mLyricLineInfo) {
            float x = rect.left + (rect.width() - lineInfo.getLineWidth()) / 2.0F;
            float y = top - fontMetrics.top;
            int endIndex = startIndex + lineInfo.getLyricWords().length;
            RectF lyricRectF = new RectF(x, top, x + lineInfo.getLineWidth(), top + lineInfo.getLineHeight());
            drawLyricLine(canvas, lineInfo, lineInfo.getLine(), x, y, paint, startIndex, endIndex, lyricRectF);
            startIndex = endIndex;
            top += lineInfo.getLineHeight() + mAttachInfo.getCellLineSpacing();
        }
    }

    /**
     * Draws one line of the row at x (the line's left) and the baseline y. startIndex and endIndex
     * are the indexes of the line's first word and of the word after its last.
     */
    protected void drawLyricLine(Canvas canvas, LyricLineInfo lyricLineInfo, String line, float x, float y,
                                 Paint paint, int startIndex, int endIndex, RectF lyricRectF) {
        float textX = x + lyricLineInfo.getExtraWidth();
        if (mAttachInfo.isStroke()) {
            canvas.drawText(line, textX - mAttachInfo.getStrokeSize(), y + mAttachInfo.getStrokeSize(), getStrokePaint());
        }
        mIsHighLighting = getAttachInfo().getCurrentHighLightLine() == mLine;
        if (!mIsHighLighting) {
            canvas.drawText(line, textX, y, paint);
            return;
        }
        mHighLightWordIndex = getAttachInfo().getCurrentHighLightWord();
        mHighLightWordPercentage = getAttachInfo().getCurrentHighLightPercentage();
        if (mHighLightWordIndex >= endIndex) {
            canvas.drawText(line, textX, y, getHighLightPaint());
            return;
        }
        canvas.drawText(line, textX, y, paint);
        if (mHighLightWordIndex < startIndex) {
            return;
        }
        float sungWidth = 0;
        for (int i = 0; i < lyricLineInfo.getLyricWords().length; i++) {
            int index = startIndex + i;
            float wordWidth = lyricLineInfo.getLyricWords()[i].getLyricWordWidth();
            if (index < mHighLightWordIndex) {
                sungWidth += wordWidth;
            } else if (index == mHighLightWordIndex) {
                sungWidth += wordWidth * mHighLightWordPercentage / 100.0F;
            }
        }
        canvas.save();
        canvas.clipRect(textX, lyricRectF.top, textX + sungWidth, lyricRectF.bottom);
        canvas.drawText(line, textX, y, getHighLightPaint());
        canvas.restore();
    }
}
