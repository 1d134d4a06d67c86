package com.dalvotix.client.play.event;

import com.dalvotix.client.model.Song;

/**
 * Posted on the event bus when the lyrics (and details) of a song have been loaded: the song, and
 * a word on where the load came from.
 */
public class LyricEvent {
    public Song song;
    public String source;

    public LyricEvent(Song song, String source) {
        this.song = song;
        this.source = source;
    }
}
