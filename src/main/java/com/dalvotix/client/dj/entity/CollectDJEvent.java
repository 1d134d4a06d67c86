/*
 * Event payload pairing a DJ song list with an int status code.
 */
package com.dalvotix.client.dj.entity;

public class CollectDJEvent {
    public int status;
    public DJSongList djSongList;

    public CollectDJEvent(int status,DJSongList djSongList){
        this.status=status;
        this.djSongList=djSongList;
    }
}
