/*
 * A plain holder for a saved login: the username, the password, and whether the password should be
 * kept. The no-arg constructor leaves both strings null and the flag false.
 */
package com.dalvotix.client.login;

public class UserStateInfo {
    private String username;
	private String pwd;
	private boolean isSavePwd;
	
	
	public UserStateInfo() {
		super();
	}
	public UserStateInfo(String username, String pwd, boolean isSavePwd) {
		super();
		this.username = username;
		this.pwd = pwd;
		this.isSavePwd = isSavePwd;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public boolean isSavePwd() {
		return isSavePwd;
	}
	public void setSavePwd(boolean isSavePwd) {
		this.isSavePwd = isSavePwd;
	}
	@Override
	public String toString() {
		return "UserStateInfo [username=" + username + ", pwd=" + pwd + ", isSavePwd="
				+ isSavePwd + "]";
	}
    
}
