/*
 * Plain holder for a Weibo user's tokens and profile fields, filled by KGSinaAuthActivity after a
 * successful users/show call. The constructor sets every field through its setter. refreshToken
 * can be set but has no getter.
 */
package com.zaltatro.sina_module;

public class SinaUserInfo {

    private String uid;
    private String accessToken;
    private String refreshToken;
    /**
     * Seconds the token had left when the object was built, not an absolute time; it does not
     * change afterwards and can be negative if the token had already expired.
     */
    private long expiresIn;
    
    private String screenName;
    private String profileImageUrl;
    /**
     * The one construction shown passes the same API id here and to uid.
     */
    private String idStr;

    public SinaUserInfo(String uid, String accessToken, String refreshToken, long expiresIn,
                        String screenName, String profileImageUrl, String idStr) {
        setUid(uid);
        setAccessToken(accessToken);
        setRefreshToken(refreshToken);
        setExpiresIn(expiresIn);
        setScreenName(screenName);
        setProfileImageUrl(profileImageUrl);
        setIdStr(idStr);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getIdStr() {
        return idStr;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }
}
