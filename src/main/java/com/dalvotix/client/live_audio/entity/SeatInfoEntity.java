/*
 * Describes one seat: roomId, seatId, userId, nickName, userLogo and time as Strings, and cost and
 * need as doubles. It only stores the values set on it.
 */
package com.dalvotix.client.live_audio.entity;

public class SeatInfoEntity {

    /**
     * cost and need are doubles, so a sum such as 0.1 + 0.2 gives 0.30000000000000004. Compare
     * them with a tolerance rather than with ==.
     */
    private double cost;
    private double need;
    private String nickName;
    private String roomId;
    /**
     * seatId is a String, so sorting seats by it orders them as text, which puts "10" before "9".
     */
    private String seatId;
    private String time;
    private String userId;
    private String userLogo;

    public double getCost() {
        return cost;
    }

    public double getNeed() {
        return need;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSeatId() {
        return seatId;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setNeed(double need) {
        this.need = need;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }
}
