/*
 * Mutable holder for one row of a fans ranking list: a user's two ids, nickname, logo, rank and
 * score, read and written only through plain getters and setters.
 */
package com.dalvotix.client.newlive.entity;

public class FansRankListEntity {

	/**
	 * Defaults to -100 instead of Java's 0 until setBigv replaces it. The setter stores any value
	 * with no range check.
	 */
	private int Bigv = -100;
	private String nickName;
	private long rank;
	private long userId;
	private String userLogo;
	private long wsingId;
	private long score;

	public int getBigv() {
		return Bigv;
	}

	public String getNickName() {
		return nickName;
	}

	public long getRank() {
		return rank;
	}

	public long getScore() {
		return score;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public long getWsingId() {
		return wsingId;
	}

	public void setBigv(int Bigv) {
		this.Bigv = Bigv;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public void setWsingId(long wsingId) {
		this.wsingId = wsingId;
	}
}
