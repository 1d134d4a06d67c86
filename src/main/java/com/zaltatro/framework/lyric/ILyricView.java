/*
 * LyricManager hands lyrics to, and releases, views that implement this interface.
 */
package com.zaltatro.framework.lyric;

/**
 * 可接收歌词数据的视图
 */
public interface ILyricView {
    void setLyricData(LyricData lyricData);

    void setDefaultMsg(String msg);

    void release();
}
