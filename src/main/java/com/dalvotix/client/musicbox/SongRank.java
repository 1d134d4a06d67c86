/*
 * Plain data holder for one ranking list: its ID, name, two image URLs, leading song names and
 * full song list, set and read through accessors. Only getTopSongNames changes what it returns,
 * and toString prints every field with the array expanded by Arrays.toString.
 */
package com.dalvotix.client.musicbox;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.Arrays;

public class SongRank {
	private String id;
	private String name;
	private String photoUrl;
	private String bigPhotoUrl;
	
	private String[] topSongNames;
	
	private ArrayList<Song> songs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Callers can index 0 to 2 without checks, because a null array or one shorter than three
	 * yields a new array of three empty strings. A longer array is returned whole, so five names
	 * come back as five.
	 */
	public String[] getTopSongNames() {
		if (topSongNames!=null && topSongNames.length>=3) {
			return topSongNames;
		}
		return new String[]{"", "", ""};
	}

	public String getBigPhotoUrl() {
		return bigPhotoUrl;
	}

	public void setBigPhotoUrl(String bigPhotoUrl) {
		this.bigPhotoUrl = bigPhotoUrl;
	}

	public void setTopSongNames(String[] topSongNames) {
		this.topSongNames = topSongNames;
	}

	public ArrayList<Song> getSongs() {
		return songs;
	}

	public void setSongs(ArrayList<Song> songs) {
		this.songs = songs;
	}

	@Override
	public String toString() {
		return "Rank{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", photoUrl='" + photoUrl + '\'' +
				", bigPhotoUrl='" + bigPhotoUrl + '\'' +
				", topSongNames=" + Arrays.toString(topSongNames) +
				", songs=" + songs +
				'}';
	}
}
