package com.dalvotix.client.play.model;

import com.dalvotix.client.model.Song;

/**
 * Pairs a Song with a text string, both public fields set by the constructor.
 */
public class SongTextPair {
    public Song song;
    public String text;


    public SongTextPair(Song song, String text) {
        this.song = song;
        this.text = text;
    }
}
