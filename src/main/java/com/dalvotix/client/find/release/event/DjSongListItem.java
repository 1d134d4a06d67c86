/*
 * Event payload that carries one DJSongList instance in a public mutable field.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.dj.entity.DJSongList;

public class DjSongListItem {
    public DJSongList djSongList;

    public DjSongListItem(DJSongList djSongList) {
        this.djSongList = djSongList;
    }
}
