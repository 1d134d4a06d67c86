/*
 * Draws one lyric line whose highlight grows left to right, word by word. On each draw it checks
 * whether its line is the current highlight line held in the shared attach info. If so, it
 * recomputes the highlighted fraction of the line width, draws the whole line in the default
 * paint, then redraws it in the highlight paint clipped to that fraction. Lines wider than the
 * visible area slide left as the highlight advances.
 */
package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaltatro.framework.lyric4.AttachInfo;

/**
 * 单行逐字渐变渲染器
 */

public class SingleLineHighLightCell extends SingleLineCell {
    /**
     * Highlighted share of the line width, from 0 to 1, recomputed on every draw of the
     * highlighted line.
     */
    private float mHighLightPercentage;
    /**
     * Reused on every frame so drawing allocates no rectangle.
     */
    private RectF mTempRect = new RectF();

    public SingleLineHighLightCell(Context context, String[] title, AttachInfo attachInfo, int line) {
        super(context, title, attachInfo, line);
    }

    /**
     * Adds the full widths of the words before highLightWord and a percentage of that word itself.
     * With word widths 40, 60 and 100, line width 200, word 1 at 50: 40 + 30 = 70, so the fraction
     * is 0.35. Indices past the last word add nothing.
     */
    public void updateHighLightPosition(int highLightWord, int highLightWordPercentage) {
        this.mHighLightWordIndex = highLightWord;
        this.mHighLightWordPercentage = highLightWordPercentage;
        float progress = 0;
        //这里因为当前结束的词还要画一部分，所以要加上当前词
        for (int i = 0; i <= highLightWord; i++) {
            if (i < mLyricLineInfo.getLyricWords().length) {
                progress += i == highLightWord ? mLyricLineInfo.getLyricWords()[i].getLyricWordWidth() * highLightWordPercentage / 100.0F : mLyricLineInfo.getLyricWords()[i].getLyricWordWidth();
            }
        }
        this.mHighLightPercentage = progress / mLyricLineInfo.getLineWidth();
    }

    @Override
    protected void drawLyricLine(Canvas canvas, String line, float startX, float startY, Paint basePaint) {
        mIsHighLighting = getAttachInfo().getCurrentHighLightLine() == mLine;
        if (mIsHighLighting) {
            updateHighLightPosition(getAttachInfo().getCurrentHighLightWord(), getAttachInfo().getCurrentHighLightPercentage());
            float percentage = mHighLightPercentage;//0 ~ 1
            if (percentage > 0) {
                mTempRect.left = startX;
                mTempRect.right = startX + mLyricLineInfo.getLineWidth();
                mTempRect.top = getVisibleRect().top;
                mTempRect.bottom = mTempRect.top + mLyricLineInfo.getLineHeight();
                if (mLyricLineInfo.getLineWidth() > getVisibleRect().right - getVisibleRect().left) {
                    //超出一个屏幕
                    //需要开实时变化显示窗口
                    if (percentage > 0.1) {
                        canvas.translate((int) ((getVisibleRect().right - getVisibleRect().left - mLyricLineInfo.getLineWidth()) * percentage), 0);
                    }
                }
                //先画描边
                if (mAttachInfo.isStroke()) {
                    // Stroke goes first so the fill covers it, offset left and down by the stroke
                    // size.
                    canvas.drawText(line, startX - mAttachInfo.getStrokeSize(), startY + mAttachInfo.getStrokeSize(), getStrokePaint());
                }
                canvas.drawText(line, startX, startY, getDefaultPaint());

                // Save and restore keep the clip to the highlight pass only.
                canvas.save();
                // Narrows the clip to the highlighted part, so the highlight paint covers only
                // that width.
                mTempRect.right = mTempRect.left + mLyricLineInfo.getLineWidth() * mHighLightPercentage;
                canvas.clipRect(mTempRect);
                canvas.drawText(line, startX, startY, getHighLightPaint());
                canvas.restore();
            } else {
                // With no progress yet, the line draws like an inactive one.
                if (mAttachInfo.isStroke()) {
                    canvas.drawText(line, startX - mAttachInfo.getStrokeSize(), startY + mAttachInfo.getStrokeSize(), getStrokePaint());
                }
                canvas.drawText(line, startX, startY, getDefaultPaint());
            }
        } else {
            if (mAttachInfo.isStroke()) {
                canvas.drawText(line, startX - mAttachInfo.getStrokeSize(), startY + mAttachInfo.getStrokeSize(), getStrokePaint());
            }
            canvas.drawText(line, startX, startY, getDefaultPaint());
        }
    }
}
