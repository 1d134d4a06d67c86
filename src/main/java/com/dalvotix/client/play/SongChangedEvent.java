/*
 * Carries a song whose details changed, posted on EventBus to subscribers.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.Song;

public class SongChangedEvent {
    public Song song;
    public SongChangedEvent(Song song){
        this.song = song;
    }
}
