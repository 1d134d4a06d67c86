package com.zaltatro.framework.lyric4.adapter;

import android.content.Context;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric4.AttachInfo;
import com.zaltatro.framework.lyric4.cell.Cell;
import com.zaltatro.framework.lyric4.cell.lyric.ScaleWordWrapLineCell;
import com.zaltatro.framework.lyric4.cell.lyric.WrapLineCell;

/**
 * One cell per lyric row, holding the row's words: a row that breaks onto more lines when it is
 * too wide, whose sung word swells when the view asks for it. Each call builds a new cell, so the
 * cells follow the current settings.
 */
public class LyricLineCellAdapter implements CellAdapter {
    private final Context mContext;
    private final LyricData mLyricData;
    private final AttachInfo mAttachInfo;

    public LyricLineCellAdapter(Context context, LyricData lyricData, AttachInfo attachInfo) {
        this.mContext = context;
        this.mLyricData = lyricData;
        this.mAttachInfo = attachInfo;
    }

    @Override
    public int getCount() {
        return mLyricData.getWords() == null ? 0 : mLyricData.getWords().length;
    }

    @Override
    public Cell getCell(int position) {
        String[] words = mLyricData.getWords()[position];
        if (mAttachInfo.isScaleHighLightWord()) {
            return new ScaleWordWrapLineCell(mContext, words, mAttachInfo, position);
        }
        return new WrapLineCell(mContext, words, mAttachInfo, position);
    }
}
