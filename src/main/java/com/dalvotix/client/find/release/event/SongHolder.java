/*
 * Carries one Song in a public field as a single value.
 */
package com.dalvotix.client.find.release.event;

import com.dalvotix.client.model.Song;

public class SongHolder
{
    public Song song;

    public SongHolder(Song song)
    {
        this.song = song;
    }
}
