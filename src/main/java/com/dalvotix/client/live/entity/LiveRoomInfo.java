package com.dalvotix.client.live.entity;

import java.io.Serializable;

/**
 * One live room as the room lists give it: the room, its host, the audience and fan counts and
 * how it is shown. Passed between screens as a Serializable extra.
 */
public class LiveRoomInfo implements Serializable {
    private int roomId;
    private String userId;
    private String nickName;
    private String name;
    private String photo;
    private int audience;
    private int fans;
    private int talkRoom;
    private String title;
    private String showType;
    private String imgPath;
    private String memo;
    private int status;
    private int type;
    private int recommend;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The room's name: the host's nickname unless a name was set. */
    public String getName() {
        return name != null ? name : nickName;
    }

    /** The room's picture: its image unless a photo was set. */
    public String getPhoto() {
        return photo != null ? photo : imgPath;
    }

    public void setAudience(int audience) {
        this.audience = audience;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setTalkRoom(int talkRoom) {
        this.talkRoom = talkRoom;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }
}
