/*
 * Turns parsed lyric data into rows, each with its start and end time in milliseconds and its
 * text, with every row shifted by adjustMs. One builder keeps all rows, and the other keeps only
 * rows that overlap a selected time span. Both read each row's text by moving the lyric data's row
 * index, so they change its state.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.lyric;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.svcommon.entity.BaseEntity;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.SignUtils;

import java.util.ArrayList;
import java.util.List;

public class SvLyricItemEntity implements BaseEntity {
    private static final String TAG = "SvLyricItemEntity";

    public long mRowStartMs;// 行开始时间
    public long mRowEndMs;// 行结束时间
    public String mRowLyric;// 当行歌词

    /**
     * A null lyricData gives an empty list that is still logged. The begin and delay arrays are
     * indexed by the words array's row count, so they must be at least that long.
     */
    public static List<SvLyricItemEntity> build(LyricData lyricData, int adjustMs) {
        List<SvLyricItemEntity> list = new ArrayList<>();
        if (lyricData != null) {
            String[][] text = lyricData.getWords();
            long[] mRowBeginTime = lyricData.getRowBeginTime();
            long[] mRowDelayTime = lyricData.getRowDelayTime();
            for (int i = 0; i < text.length; i++) {
                SvLyricItemEntity svLyricHelper = new SvLyricItemEntity();
                svLyricHelper.mRowStartMs = mRowBeginTime[i] + adjustMs;
                // The end is the shifted start plus the row's delay; for example, begin 1000,
                // adjustMs 200 and delay 3000 give 1200 to 4200.
                svLyricHelper.mRowEndMs = svLyricHelper.mRowStartMs + mRowDelayTime[i];
                lyricData.setRowIndex(i);
                // The text is read only after the row index is set, so lyricData is left pointing
                // at the last row read.
                svLyricHelper.mRowLyric = lyricData.getCurrentLyrics();
                list.add(svLyricHelper);
            }
        }
        KGSvLog.d(TAG, "build: adjustMs"+adjustMs+",list"+SignUtils.toJson(list));
        return list;
    }

    public static List<SvLyricItemEntity> build(LyricData lyricData, int adjustMs,long selectedBegin,long selectedEnd) {
        List<SvLyricItemEntity> list = new ArrayList<>();
        if (lyricData != null) {
            String[][] text = lyricData.getWords();
            long[] mRowBeginTime = lyricData.getRowBeginTime();
            long[] mRowDelayTime = lyricData.getRowDelayTime();
            for (int i = 0; i < text.length; i++) {
                long mRowStartMs = mRowBeginTime[i] + adjustMs;
                long mRowEndMs = mRowStartMs + mRowDelayTime[i];
                // 只保留与选中区间有交集的行
                if(mRowStartMs>selectedEnd||mRowEndMs<selectedBegin){
                    // Both bounds are inclusive, so a row ending exactly at selectedBegin is kept;
                    // with a selection of 4000 to 9000, the row 1200 to 4200 stays.
                    continue;
                }
                SvLyricItemEntity svLyricHelper = new SvLyricItemEntity();
                svLyricHelper.mRowStartMs = mRowBeginTime[i] + adjustMs;
                svLyricHelper.mRowEndMs = svLyricHelper.mRowStartMs + mRowDelayTime[i];
                lyricData.setRowIndex(i);
                svLyricHelper.mRowLyric = lyricData.getCurrentLyrics();
                list.add(svLyricHelper);
            }
        }
        KGSvLog.d(TAG, "build: adjustMs"+adjustMs+",list"+SignUtils.toJson(list));
        return list;
    }

    @Override
    public String toString() {
        return SignUtils.toJson(this);
    }
}
