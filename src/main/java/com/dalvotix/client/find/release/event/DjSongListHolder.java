/*
 * Carries one DJSongList in a public field so it can be passed as a single value.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.dj.entity.DJSongList;

public class DjSongListHolder {
    public DJSongList songList;

    public DjSongListHolder(DJSongList songList) {
        this.songList = songList;
    }
}
