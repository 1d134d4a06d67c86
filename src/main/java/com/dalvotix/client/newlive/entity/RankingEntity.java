/*
 * Mutable bean for one entry in a live ranking: identity fields, rich and star levels, room id,
 * score, rank, a compare string and a nested list of FansRankingEntity items. Every accessor
 * stores or returns the field exactly as it is. setList keeps the caller's List reference rather
 * than copying it, so later changes to that list show through getList.
 */
package com.dalvotix.client.newlive.entity;

import java.util.List;

public class RankingEntity {

	/**
	 * Defaults to -100, like the other ranking beans, until setBigv is called.
	 */
	private int Bigv = -100;
	private String compare;
	private String introduction;
	private String nickName;
	private int onlive;
	private int rank;
	private int richLevel;
	private long roomId;
	private long score;
	private int starLevel;
	/**
	 * userId and wsingId are Strings here, while FansRankListEntity keeps them as long, so values
	 * moving between the two types need converting.
	 */
	private String userId;
	private String userLogo;
	private String wsingId;
	/**
	 * Null until setList is called, so callers must check it before iterating.
	 */
	private List<FansRankingEntity> list;

	public int getBigv() {
		return Bigv;
	}

	public String getCompare() {
		return compare;
	}

	public String getIntroduction() {
		return introduction;
	}

	public List<FansRankingEntity> getList() {
		return list;
	}

	public String getNickName() {
		return nickName;
	}

	public int getOnlive() {
		return onlive;
	}

	public int getRank() {
		return rank;
	}

	public int getRichLevel() {
		return richLevel;
	}

	public long getRoomId() {
		return roomId;
	}

	public long getScore() {
		return score;
	}

	public int getStarLevel() {
		return starLevel;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public String getWsingId() {
		return wsingId;
	}

	public void setBigv(int Bigv) {
		this.Bigv = Bigv;
	}

	public void setCompare(String compare) {
		this.compare = compare;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setList(List<FansRankingEntity> list) {
		this.list = list;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOnlive(int onlive) {
		this.onlive = onlive;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public void setScore(long score) {
		this.score = score;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public void setWsingId(String wsingId) {
		this.wsingId = wsingId;
	}

}
