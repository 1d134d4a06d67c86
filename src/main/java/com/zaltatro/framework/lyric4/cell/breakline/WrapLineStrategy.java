package com.zaltatro.framework.lyric4.cell.breakline;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks a lyric row into lines no wider than a maximum width, between words. A word wider than
 * the maximum gets a line of its own. The extra width is added to each line (half of it before
 * the text) to leave room around the text.
 */
public class WrapLineStrategy {
    private int mExtraWidth;

    public void setExtraWidth(int extraWidth) {
        this.mExtraWidth = extraWidth;
    }

    public LyricLineInfo[] breakLine(String[] words, Paint paint, float maxWidth) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float lineHeight = fontMetrics.bottom - fontMetrics.top;
        List<LyricLineInfo> lines = new ArrayList<LyricLineInfo>();
        List<LyricWord> current = new ArrayList<LyricWord>();
        float currentWidth = 0;
        for (int i = 0; i < words.length; i++) {
            String text = words[i] == null ? "" : words[i];
            float width = paint.measureText(text);
            if (!current.isEmpty() && currentWidth + width + mExtraWidth > maxWidth) {
                lines.add(new LyricLineInfo(current.toArray(new LyricWord[current.size()]), currentWidth + mExtraWidth,
                        lineHeight, mExtraWidth / 2.0F));
                current.clear();
                currentWidth = 0;
            }
            current.add(new LyricWord(text, width, i));
            currentWidth += width;
        }
        lines.add(new LyricLineInfo(current.toArray(new LyricWord[current.size()]), currentWidth + mExtraWidth,
                lineHeight, mExtraWidth / 2.0F));
        return lines.toArray(new LyricLineInfo[lines.size()]);
    }
}
