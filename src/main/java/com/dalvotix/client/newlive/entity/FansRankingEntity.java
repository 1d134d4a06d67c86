/*
 * Small bean for one ranked fan: an int user id, a logo URL string and a Bigv value that starts at
 * -100.
 */
package com.dalvotix.client.newlive.entity;

public class FansRankingEntity {
	private int Bigv = -100;
	private int userId;
	private String userLogo;

	public int getBigv() {
		return Bigv;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserLogo() {
		return userLogo;
	}

	public void setBigv(int Bigv) {
		this.Bigv = Bigv;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	@Override
	public String toString() {
		return "FansRankingEntity{" +
				"userId=" + userId +
				", userLogo='" + userLogo + '\'' +
				'}';
	}
}
