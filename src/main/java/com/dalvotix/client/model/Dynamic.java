/*
 * Serializable record of one feed entry: two users, a category code, text, a creation time kept as
 * a string, and an optional song or song list. Every accessor is plain except getCreatetime, which
 * formats the time.
 */
package com.dalvotix.client.model;

import com.zaltatro.framework.component.utils.DateUtil;

import com.dalvotix.client.dj.entity.DJSongList;

import java.io.Serializable;

public class Dynamic implements Serializable {

	private static final long serialVersionUID = 1L;
	private User belonguser;
	private int category;
	private String content;
	private String createtime;
	private Song simpleSong;
	private DJSongList songList;
	private User user;

	public User getBelonguser() {
		return belonguser;
	}

	public int getCategory() {
		return category;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Parses the stored string as a long and formats it with the pattern MM-dd. A null or
	 * non-numeric value makes Long.parseLong throw NumberFormatException.
	 */
	public String getCreatetime() {
		return DateUtil.getFormatedTime("MM-dd",Long.parseLong(createtime));
	}

	/**
	 * Returns the unparsed string for callers that need the raw value or want to avoid the parse.
	 */
	public String getRawCreateTime() {
		return createtime;
	}

	public Song getSimpleSong() {
		return simpleSong;
	}

	public DJSongList getSongList() {
		return songList;
	}

	public User getUser() {
		return user;
	}

	public void setBelonguser(User belonguser) {
		this.belonguser = belonguser;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setSimpleSong(Song simpleSong) {
		this.simpleSong = simpleSong;
	}

	public void setSongList(DJSongList songList) {
		this.songList = songList;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
