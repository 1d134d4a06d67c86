package com.zaltatro.framework.lyric4.cell.lyric;

import android.content.Context;

import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;

/**
 * Base of the lyric row cells (SingleLineCell, WrapLineCell): the row's words, its line number, and
 * the highlight state read while it is drawn.
 */
public abstract class LyricRowCell extends Cell {
    protected final String[] mLyricChar;
    protected final int mLine;
    protected boolean mIsHighLighting;
    /**
     * Index of the word being sung among the words of all lines of the row.
     */
    protected int mHighLightWordIndex;
    /**
     * 0 to 100.
     */
    protected int mHighLightWordPercentage;

    public LyricRowCell(Context context, String[] lyricChar, AttachInfo attachInfo, int line) {
        super(context, attachInfo);
        this.mLyricChar = lyricChar == null ? new String[0] : lyricChar;
        this.mLine = line;
    }
}
