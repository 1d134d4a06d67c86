/*
 * A serializable holder for a third-party login result. The open type, open id, token and expiry
 * are set only through the four-argument constructor. Nickname, user name, icon and extra are set
 * afterwards through setters. toString includes most fields but leaves out nickname and extra.
 */
package com.dalvotix.client.login;

import java.io.Serializable;
import java.util.HashMap;

public class ThirdPartyInfo implements Serializable{
    private String openType;
    private String openId;
    private String token;
    private String expiresIn;
    private String userIcon;
    private String data;
    private String nickname;
    private HashMap<String, Object> res;
    private String userName;
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    /**
     * Leaves the four core fields null; they have no setters, so they can only be filled through
     * the other constructor.
     */
    public ThirdPartyInfo() {
	}
    
    public ThirdPartyInfo(String openType, String openId, String token, String expiresIn) {
        super();
        this.openType = openType;
        this.openId = openId;
        this.token = token;
        this.expiresIn = expiresIn;
    }

    public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOpenType() {
        return openType;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getUserIcon() {
        return userIcon;
    }

    @Override
    public String toString() {
        return "ThirdInfo [openType=" + openType + ", openId=" + openId + ", token=" + token + ", expiresIn=" + expiresIn + ", userIcon=" + userIcon + ", data="
                + data + ", res=" + res + ", userName=" + userName + "]";
    }
    
    
}
