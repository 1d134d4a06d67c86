/*
 * Response envelope for the play-record request: a code, which the downloader treats as success
 * only when it is 0, a message, times, and the play data. DataBean mirrors the fields of the data
 * type.
 */
package com.zaltatro.svedit.backgroundmusic.download.music.entity;

import com.zaltatro.svcommon.entity.BaseEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.entity.PlayEntity;

public class AudioBeatEntity implements BaseEntity {

    public int code;
    public String msg;
    public long times;
    public BackgroundMusicPlayEntity data;

    public static class DataBean implements BaseEntity {
        public BackgroundMusicEntity kadian;
        public PlayEntity play;
        public String msg;
        public boolean can_use;
        public boolean is_replace;
    }
}
