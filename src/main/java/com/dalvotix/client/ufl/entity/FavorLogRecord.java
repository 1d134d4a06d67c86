/*
 * Plain holder for one favor_label row as getPending reads it: the row id, its label, the ten
 * counter columns and the state. Each field is filled by its setter straight from the cursor
 * column of the same meaning, and nothing here checks or derives values.
 */
package com.dalvotix.client.ufl.entity;

public class FavorLogRecord {
	/**
	 * The row's _id; updateState passes it back to target that row.
	 */
	private int id;// 主键
	private String label;// 标签
	/**
	 * One field per counter column, each holding the count addLog has built up for this label and
	 * user.
	 */
	private int collection;
	private int comment;
	private int share;
	private int support;
	private int download;
	private int thumbUp;
	private int playWhole;
	private int playInitiative;
	private int playCycle;
	private int cutSong;
	/**
	 * Copied from the state column; getPending only builds records for rows at state 1.
	 */
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCollection() {
		return collection;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getSupport() {
		return support;
	}

	public void setSupport(int support) {
		this.support = support;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public int getThumbUp() {
		return thumbUp;
	}

	public void setThumbUp(int thumbUp) {
		this.thumbUp = thumbUp;
	}

	public int getPlayWhole() {
		return playWhole;
	}

	public void setPlayWhole(int playWhole) {
		this.playWhole = playWhole;
	}

	public int getPlayInitiative() {
		return playInitiative;
	}

	public void setPlayInitiative(int playInitiative) {
		this.playInitiative = playInitiative;
	}

	public int getPlayCycle() {
		return playCycle;
	}

	public void setPlayCycle(int playCycle) {
		this.playCycle = playCycle;
	}

	public int getCutSong() {
		return cutSong;
	}

	public void setCutSong(int cutSong) {
		this.cutSong = cutSong;
	}

    public void setState(int state) {
        this.state = state;
    }
}
