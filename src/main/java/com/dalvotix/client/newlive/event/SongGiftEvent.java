package com.dalvotix.client.newlive.event;

/**
 * Posted on the EventBus to give a gift to a song of the live song ranking: the ranking fragment
 * opens its gift dialog for this song.
 */
public class SongGiftEvent {
    private String songId;
    private String songName;

    public SongGiftEvent(String songId, String songName) {
        this.songId = songId;
        this.songName = songName;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    @Override
    public String toString() {
        return "SongGiftEvent{songId=" + songId + ", songName=" + songName + "}";
    }
}
