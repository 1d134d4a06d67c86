/*
 * A serializable record of one live room, filled from the server's room data through public fields
 * and setters, and also used as share content. It covers the host's profile, stream addresses,
 * speaking limits, teaching fees, status, audience numbers and cover details. Several getters
 * supply fallbacks: getWhiteList never returns null, getType and getDefaultSubTitle turn a null
 * into "", and getDefaultTitle and getDefaultCover fall back to the host's name and picture. The
 * share methods build their link from the room id and choose their texts by status, where a status
 * of 1 switches to fixed promotional wording.
 */
package com.dalvotix.client.live.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import com.zaltatro.common.share3.ShareContent;

public class LiveRoomInfo implements ShareContent, Serializable {
    public String userId;
    public String wsingId;
    public String nickName;
    public int starLevel;
    public String userLogo;
    public int fans;
    public int liveTimes;
    public String startTime;
    public int upNeedBean;
    public int userRole;
    public String liveTime;
    public String liveName;
    public String liveType;
    public String quality;
    public int roomId;
    public String starNum;
    @Deprecated
    public String liveClient;       //普通直播流地址
    @Deprecated
    public String liveClient1;
    @Deprecated
    public String liveClient2;
    public String liveHifiClient1;  //高清流
    public String liveHifiClient2;
    public String publicMesg;
    public String whiteListString;  //白名单
    public String normalName;
    public String hifiLiveName;
    public int roomType;
    public ArrayList<String> whiteList;
    public int talkLimit;           //发言限制

    public int talkLevel;           //发言等级

    public String teachTips;        //教唱介绍
    public int teachMoney;          //教唱费用
    public int teachPayType;        //教唱收费类型


    /**
     * A status of 1 switches getShareContent and getShareTitle to their fixed wording.
     */
    public int status;
    public int audience;
    public String week;
    public String time;
    public String type;  //直播分类

    public String subtitle;
    public String imgPath;
    /**
     * Private and only has a setter; nothing in this class reads it.
     */
    private int visibility;

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setFlowerTotal(long flowerTotal) {
        this.flowerTotal = flowerTotal;
    }

    public long flowerNum;
    /**
     * Starts at 0 and is set through setFlowerTotal; it is separate from flowerNum.
     */
    public long flowerTotal = 0;


    public int getViewers() {
        return viewers;
    }

    public void setViewers(int viewers) {
        this.viewers = viewers;
    }

    /**
     * Separate from audience; the viewer getters and setters touch only this field.
     */
    public int viewers;

    /** Filled from the room's info (RoomPresenter, MessageParser.parseRoomInfo). */
    public int anchorId;        //主播id
    public int liveId;          //当前直播场次，0为未开播
    public String streamUrl;    //直播流地址
    public String streamName;
    public String roomTitle;
    public int roomKind;        //房间类型，1、2为收费房间
    public int coverStyle;
    public String coverUrl;
    public int playType;        //1为可播放

    public String getWsingId() {
        return wsingId;
    }

    /** The users who may speak in a muted room (白名单), empty while none are given. */
    public ArrayList<String> getWhiteList() {
        // The new list is stored in the field, so anything a caller adds to it stays in this info.
        if (whiteList == null) {
            whiteList = new ArrayList<String>();
        }
        return whiteList;
    }

    public int getPlayType() {
        return playType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Writes roomTitle, not liveName, so a title set here does not change getDefaultTitle.
     */
    public void setTitle(String title) {
        this.roomTitle = title;
    }

    /**
     * Writes coverUrl, not imgPath, so getDefaultCover ignores it.
     */
    public void setCover(String cover) {
        this.coverUrl = cover;
    }

    /** The room's name, or the host's name with "的直播间" while the room has none. */
    public String getDefaultTitle() {
        // String concatenation is used, so a null nickName gives "null的直播间".
        return !TextUtils.isEmpty(liveName) ? liveName : nickName + "的直播间";
    }

    /** The room's picture, or the host's picture while the room has none. */
    public String getDefaultCover() {
        return !TextUtils.isEmpty(imgPath) ? imgPath : userLogo;
    }

    public String getDefaultSubTitle() {
        return subtitle == null ? "" : subtitle;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWsingId(String wsingId) {
        this.wsingId = wsingId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }


    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAudience() {
        return audience;
    }

    public void setAudience(int audience) {
        this.audience = audience;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        // A null or empty type reads as "", which keeps equals from throwing.
        return TextUtils.isEmpty(type) ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof LiveRoomInfo)) {
            return false;
        }

        LiveRoomInfo liveRoomInfo = (LiveRoomInfo) obj;
        // Room ids must match, and this type must end with the other's type; when the other's type
        // is null or empty it reads as "", which every string ends with, so only the room ids
        // decide.
        return this.getRoomId() == liveRoomInfo.getRoomId() && this.getType().endsWith(liveRoomInfo.getType()
        ) && this.getAudience() == this.getAudience();
    }

    @Override
    public String toString() {
        // Debug text. It leaves out subtitle, visibility, flowerTotal, viewers and every field
        // from anchorId onward.
        return "LiveRoomInfo{" +
                "userId='" + userId + '\'' +
                ", wsingId='" + wsingId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", starLevel='" + starLevel + '\'' +
                ", userLogo='" + userLogo + '\'' +
                ", fans=" + fans +
                ", liveTimes=" + liveTimes +
                ", startTime='" + startTime + '\'' +
                ", upNeedBean=" + upNeedBean +
                ", userRole=" + userRole +
                ", liveTime='" + liveTime + '\'' +
                ", liveName='" + liveName + '\'' +
                ", liveType='" + liveType + '\'' +
                ", quality='" + quality + '\'' +
                ", roomId=" + roomId +
                ", getStarNum='" + starNum + '\'' +
                ", liveClient='" + liveClient + '\'' +
                ", liveClient1='" + liveClient1 + '\'' +
                ", liveClient2='" + liveClient2 + '\'' +
                ", liveHifiClient1='" + liveHifiClient1 + '\'' +
                ", liveHificlient2='" + liveHifiClient2 + '\'' +
                ", publicMesg='" + publicMesg + '\'' +
                ", whiteListString='" + whiteListString + '\'' +
                ", normalName='" + normalName + '\'' +
                ", hifiLiveName='" + hifiLiveName + '\'' +
                ", roomType=" + roomType +
                ", talkLimit=" + talkLimit +
                ", whiteList=" + whiteList +
                ", talkLevel=" + talkLevel +
                ", teachTips='" + teachTips + '\'' +
                ", teachMoney=" + teachMoney +
                ", teachPayType=" + teachPayType +
                ", status=" + status +
                ", flowerNum=" + flowerNum +
                ", imgPath='" + imgPath + '\'' +
                ", audience=" + audience +
                ", week='" + week + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                '}';
    }


    @Override
    public String getShareWebpageUrl() {
        // The link is the shared format string filled with this room's id.
        return String.format(LIVE_ROOM_URL_FORMAT, getRoomId());
    }

    @Override
    public String getShareBitmapUrl() {
        return getUserLogo();
    }

    @Override
    public String getShareContent() {
        // With a status other than 1 and a subtitle "hi", the result is "hi", two spaces, the room
        // link, then SHARE_SUFFIX. With no subtitle, a fixed phrase and the link are used without
        // the suffix.
        if (getStatus() == 1) {
            return "向你推荐一个优秀的主播" + getNickName() + "，一起来5sing支持TA吧！";
        } else {
            return TextUtils.isEmpty(getSubtitle()) ? "我是一个优秀的主播  " + getShareWebpageUrl() : getSubtitle() + "  " + getShareWebpageUrl() + SHARE_SUFFIX;
        }
    }

    @Override
    public String getShareTitle() {
        // A status of 1 gives a fixed title; any other status puts the host's nickname before a
        // fixed phrase.
        return getStatus() == 1 ? "5singLIVE直播-边听音乐边抢红包!" : (getNickName() + " 正在5sing直播，猛戳进入");
    }

    @Override
    public String getShareSubtitleTitle() {
        return getSubtitle();
    }

    @Override
    public String getShareCopyContent() {
        // Built from getShareContent, so changes there also change the copied text; the link and
        // suffix are appended after it unless it already carries them.
        if (getStatus() != 1 && !TextUtils.isEmpty(getSubtitle())) {
            return getShareContent();
        }
        return getShareContent() + "  " + getShareWebpageUrl() + SHARE_SUFFIX;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    @Override
    public String getShareMusicUrl() {
        // Rooms carry no music link.
        return null;
    }

    @Override
    public int getShareType() {
        return 102;
    }
}
