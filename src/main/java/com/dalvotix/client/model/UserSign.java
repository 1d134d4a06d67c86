package com.dalvotix.client.model;

import java.io.Serializable;

/**
 * The signed-in user and the login sign, kept as a whole object in "signsx.data"
 * (ToolUtils.saveObjectToFile / loadObjectFromFile).
 */
public class UserSign implements Serializable {
	private static final long serialVersionUID = 1L;

	private User user;
	private String sign;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
