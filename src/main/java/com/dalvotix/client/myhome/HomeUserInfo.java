/*
 * Serializable holder of a home-page user's name, avatar, intro, cover, relation value and User
 * object; getIntro returns the stored intro passed through ToolUtils.splitAndFilterString, not the
 * raw value.
 */
package com.dalvotix.client.myhome;

import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;

public class HomeUserInfo implements Serializable {
	private String name;
	private String avatar;
	private String intro;
	private String cover;
	/**
	 * Java serialization of this object succeeds only if the User it holds is serializable too.
	 */
	private User user;
	private int relation;
	public int getRelation() {
		return relation;
	}
	public void setRelation(int relation) {
		this.relation = relation;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getIntro() {
		return ToolUtils.splitAndFilterString(intro);
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
