/*
 * Event payload carrying a single DJ song list.
 */
package com.dalvotix.client.dj.entity;

public class DJEvent {
    public DJSongList djSongList;

    public DJEvent(DJSongList djSongList){
        this.djSongList=djSongList;
    }
}
