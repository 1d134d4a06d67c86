package com.dalvotix.client.vlog.selectMusic;

import com.dalvotix.client.model.Song;

/** Posted when the file of a song chosen as vlog music has been downloaded. */
public class DownloadSongSuccess {
    private final Song song;

    public DownloadSongSuccess(Song song) {
        this.song = song;
    }

    public Song getSong() {
        return song;
    }
}
