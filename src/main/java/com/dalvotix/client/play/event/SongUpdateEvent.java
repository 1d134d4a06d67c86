package com.dalvotix.client.play.event;

/**
 * Posted on the event bus when something about a song changed (its supports, its counts): the id
 * and type of the song.
 */
public class SongUpdateEvent {
    public int songId;
    public String songType;

    public SongUpdateEvent(int songId, String songType) {
        this.songId = songId;
        this.songType = songType;
    }
}
