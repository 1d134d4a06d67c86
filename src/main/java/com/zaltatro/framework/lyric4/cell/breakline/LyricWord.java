package com.zaltatro.framework.lyric4.cell.breakline;

/**
 * One word of a lyric row as drawn: its text, its drawn width and its index among the row's
 * words.
 */
public class LyricWord {
    private final String mLyricWord;
    private final float mLyricWordWidth;
    private final int mIndex;

    public LyricWord(String lyricWord, float lyricWordWidth, int index) {
        this.mLyricWord = lyricWord;
        this.mLyricWordWidth = lyricWordWidth;
        this.mIndex = index;
    }

    public String getLyricWord() {
        return mLyricWord;
    }

    public float getLyricWordWidth() {
        return mLyricWordWidth;
    }

    public int getIndex() {
        return mIndex;
    }
}
