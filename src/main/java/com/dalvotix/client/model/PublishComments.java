/*
 * Holds the author and target of a comment being published: user id and name, root id, the root
 * owner's user id, and root kind.
 */
package com.dalvotix.client.model;

import java.io.Serializable;

public class PublishComments implements Serializable {
	private static final long serialVersionUID = 6750157086203382787L;	
	private int UserId;
	private String UserName;
	private String rootId;
	private int rootOwnerUserId;
	private String rootKind;
	
	private User user;
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		UserId = userId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getRootId() {
		return rootId;
	}
	public void setRootId(String rootId, int rootOwnerUserId) {
		this.rootId = rootId;
		this.rootOwnerUserId = rootOwnerUserId;
	}
	public int getRootOwnerUserId() {
		return rootOwnerUserId;
	}

	public String getRootKind() {
		return rootKind;
	}
	public void setRootKind(String rootKind) {
		this.rootKind = rootKind;
	}
	public User getUser() {
		return user;
	}
	/**
	 * A non-null user also overwrites UserName and UserId; a null one clears only user and leaves
	 * the copied values in place.
	 */
	public void setUser(User u) {
		user = u;
		if(user!=null){
			setUserName(user.getName());
			setUserId(user.getId());
		}
	}
	
	
}
