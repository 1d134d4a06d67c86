/*
 * Reports a finished music cut as start and end times, a back action, or missing lyrics.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.listener;

/**
 * 裁剪音乐的回调
 */
public interface CutMusicCallback {
    /**
     *  裁剪完成
     */
    public void onCutMusic(long startTime, long endTime);

    public void onBack();

    /**
     * 无歌词
     */
    public void onLyricError();

}
