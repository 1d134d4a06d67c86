/*
 * Carries a requested action code and the song it applies to. DO_PLAY is the only code defined
 * here, and the no-argument constructor leaves doWhat at 0 and song null.
 */
package com.dalvotix.client.musician.entity;

import com.dalvotix.client.model.Song;

public class PlaySongEvent {
    public static final int DO_PLAY = 1;

    private int doWhat;
    private Song song;

    public PlaySongEvent() {
    }

    public PlaySongEvent(int doWhat, Song song) {
        this.doWhat = doWhat;
        this.song = song;
    }

    public int getDoWhat() {
        return doWhat;
    }

    public void setDoWhat(int doWhat) {
        this.doWhat = doWhat;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }
}
