/*
 * Describes one user in a linked-user list: ids, nickname and logo as Strings, and gender, status
 * and addTime as ints. Every field is null or 0 until set, and the setters accept any value
 * without checking it.
 */
package com.dalvotix.client.live_audio.entity;

public class LinkedUserEntity {

    private int addTime;
    private int gender;
    private String nickName;
    /**
     * roomId is a String here but an int in MiniLiveEntity, so moving a room id between the two
     * needs parsing or formatting.
     */
    private String roomId;
    private int status;
    private String userId;
    private String userLogo;

    public int getAddTime() {
        return addTime;
    }

    public int getGender() {
        return gender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setAddTime(int addTime) {
        this.addTime = addTime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
}
