/*
 * Carries one lyric entry (song hash, file path, content text, and delay and duration as long
 * values), with string key constants for each of these fields plus "_id".
 */
package com.dalvotix.client.model;

public class LyricBean {

	public static final String FILE_PATH = "file_path";
	
	public static final String SONG_HASH = "song_hash";
	
	public static final String DURATION = "duration";
	
	public static final String DELAY = "delay";
	
	public static final String CONTENT = "content";
	
	
	public static final String ID = "_id";
	
	private String songHash;
	private String filePath;
	private String content;
	private long delay;
	private long duration;

	public long getDelay() {
		return delay;
	}

	public long getDuration() {
		return duration;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getSongHash() {
		return songHash;
	}

	public String getConTent() {
		return content;
	}

	public void setConTent(String mContent) {
		this.content = mContent;
	}

	public void setDelay(long mDelay) {
		this.delay = mDelay;
	}

	public void setDuration(long mDuration) {
		this.duration = mDuration;
	}

	public void setFilePath(String mFilePath) {
		this.filePath = mFilePath;
	}

	public void setSongHash(String mSongHash) {
		this.songHash = mSongHash;
	}

	/**
	 * Puts all five fields on one comma-separated line; a bean with only the hash set gives
	 * songHash=abc,filePath=null,duration=0,delay=0,content=null.
	 */
	public String toString() {
		return String.format(
				"songHash=%s,filePath=%s,duration=%s,delay=%s,content=%s",
				songHash, filePath, duration,
				delay, content);
	}
	
	
}
