package com.zaltatro.framework.lyric4.cell.breakline;

/**
 * One drawn line of a lyric row: its words, its text, its width and height, and the extra width
 * the text is shifted right by inside the line.
 */
public class LyricLineInfo {
    private final LyricWord[] mLyricWords;
    private final float mLineWidth;
    private final float mLineHeight;
    private final float mExtraWidth;

    public LyricLineInfo(LyricWord[] lyricWords, float lineWidth, float lineHeight, float extraWidth) {
        this.mLyricWords = lyricWords;
        this.mLineWidth = lineWidth;
        this.mLineHeight = lineHeight;
        this.mExtraWidth = extraWidth;
    }

    public LyricWord[] getLyricWords() {
        return mLyricWords;
    }

    /**
     * The words joined.
     */
    public String getLine() {
        StringBuilder line = new StringBuilder();
        for (LyricWord word : mLyricWords) {
            line.append(word.getLyricWord());
        }
        return line.toString();
    }

    /**
     * The width of the text plus the extra width.
     */
    public float getLineWidth() {
        return mLineWidth;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public float getExtraWidth() {
        return mExtraWidth;
    }
}
