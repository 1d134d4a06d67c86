package com.dalvotix.client.play;

import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;

/**
 * Posted on the event bus when a new lyric file was made for a song: the song and the lyric (its
 * file path among others).
 */
public class SongFileUpdateEvent {
    public Song song;
    public LyricBean lyricBean;

    public SongFileUpdateEvent(Song song, LyricBean lyricBean) {
        this.song = song;
        this.lyricBean = lyricBean;
    }
}
