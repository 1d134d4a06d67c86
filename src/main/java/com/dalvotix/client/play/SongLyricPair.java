/*
 * Pairs a song with its lyric record in two public, mutable fields.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;

public class SongLyricPair{
	public Song song;
	public LyricBean lyric;
	public SongLyricPair(Song song,LyricBean lyric){
		this.song=song;
		this.lyric=lyric;
	}
}
