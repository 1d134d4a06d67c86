/*
 * A single callback that brings a lyric display to the current play time.
 */
package com.zaltatro.framework.lyric2;

/**
 * 按播放时间同步歌词
 */
public interface ISurLyricSync {
    void syncLyric2(long currentPlayTime);
}
