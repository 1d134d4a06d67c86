/*
 * Collects the parts of a gift-send request as Strings: url, user and room ids, time, response,
 * token, sign, starUserId, isPackStr, giftId and giftNum. It also holds an int errcode. Equality
 * and hashing look only at roomId and giftId.
 */
package com.dalvotix.client.live_audio.entity;

public class LiveGifSendUrlEnttiy {
    private String url;
    private String userId;
    private String roomId;
    private String time;
    private String response;
    private String token;
    private String sign;
    private String starUserId;
    /**
     * isPackStr is a String, not a boolean, so this class passes its value through without parsing
     * it.
     */
    private String isPackStr;
    private String giftId;
    private String giftNum;
    private int errcode;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check compares getClass rather than using instanceof, so an instance of a subclass
        // is never equal to an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;

        LiveGifSendUrlEnttiy that = (LiveGifSendUrlEnttiy) o;

        if (!roomId.equals(that.roomId)) return false;
        return giftId.equals(that.giftId);

    }

    @Override
    public int hashCode() {
        // hashCode uses the same two fields as equals, so equal objects always get equal hashes.
        int result = roomId.hashCode();
        // The result is 31 * hash(roomId) + hash(giftId). Because the multiplier weights roomId,
        // swapping the two values usually gives a different hash.
        result = 31 * result + giftId.hashCode();
        return result;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTime() {
        return time;
    }

    public String getResponse() {
        return response;
    }

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }

    public String getStarUserId() {
        return starUserId;
    }

    public String getIsPackStr() {
        return isPackStr;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStarUserId(String starUserId) {
        this.starUserId = starUserId;
    }

    public void setIsPackStr(String isPackStr) {
        this.isPackStr = isPackStr;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftNum(String giftNum) {
        this.giftNum = giftNum;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
