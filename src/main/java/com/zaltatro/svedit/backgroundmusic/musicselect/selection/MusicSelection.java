/*
 * Holds a chosen piece of background music paired with its title, plus a URL, as two public fields
 * set by the constructor.
 */
package com.zaltatro.svedit.backgroundmusic.musicselect.selection;

import android.util.Pair;

import com.zaltatro.svedit.backgroundmusic.download.music.entity.BackgroundMusicPlayEntity;

/**
 * 选中的音乐
 */
public class MusicSelection {
    public Pair<BackgroundMusicPlayEntity, String> musicAndTitle;
    public String url;

    public MusicSelection(Pair<BackgroundMusicPlayEntity, String> musicAndTitle, String url) {
        this.musicAndTitle = musicAndTitle;
        this.url = url;
    }
}
