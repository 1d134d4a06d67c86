/*
 * Holds one mini live entry: the nickname, userId, userLogo and wsingId as Strings, an int roomId,
 * a list of rtmp_url strings and an eventTag.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.List;

public class MiniLiveEntity {

    private String nickName;
    private String userId;
    private String userLogo;
    private String wsingId;
    private int roomId;
    /**
     * rtmp_url can hold several entries. Its getter returns the stored list itself rather than a
     * copy.
     */
    private List<String> rtmp_url;
    public static final int EVENT_CLOASE_IMG=1;
    /**
     * eventTag starts at -1, a value that EVENT_CLOASE_IMG (1) does not use, so a freshly built
     * object carries no event until setEventTag is called.
     */
    private int eventTag=-1;

    public int getEventTag() {
        return eventTag;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRoomId() {
        return roomId;
    }

    public List<String> getRtmp_url() {
        return rtmp_url;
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

    public void setEventTag(int eventTag) {
        this.eventTag = eventTag;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRtmp_url(List<String> rtmp_url) {
        this.rtmp_url = rtmp_url;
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
