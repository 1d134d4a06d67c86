package com.zaltatro.svedit.backgroundmusic.cutmusic.event;

import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;

/**
 * Posted when a background music has been cut: the music, its downloaded file, the screen that
 * asked for it (from: "record" or "edit") and the chosen start in ms.
 */
public class CutMusicEvent {
    public final BackgroundMusicPlayEntity playEntity;
    public final String musicPath;
    public final String from;
    public final long startTime;

    public CutMusicEvent(BackgroundMusicPlayEntity playEntity, String musicPath, String from, long startTime) {
        this.playEntity = playEntity;
        this.musicPath = musicPath;
        this.from = from;
        this.startTime = startTime;
    }
}
