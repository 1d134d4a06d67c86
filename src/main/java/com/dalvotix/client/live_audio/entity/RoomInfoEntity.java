/*
 * Holds a live room's data, such as host identity, stream addresses, counters, notices, and talk
 * and teaching settings. Through ShareContent it turns part of that data into share material. The
 * share methods read only status, nickName, memo, userLogo and roomId, plus the constants
 * LIVE_SHARE_URL_FORMAT and SHARE_SUFFIX inherited from that interface. A status of exactly "1"
 * picks promotional wording. Any other value, including null, picks wording built from the
 * nickname or memo. getShareCopyContent builds on getShareContent and getShareWebpageUrl, so edits
 * to either carry into the copied text.
 */
package com.dalvotix.client.live_audio.entity;

import android.text.TextUtils;

import com.zaltatro.common.share3.ShareContent;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable covers the nested TalkBean and TeachBean objects too, which is why both of them
 * also implement Serializable. Without that, writing a room that holds them would throw
 * NotSerializableException.
 */
public class RoomInfoEntity implements ShareContent, Serializable {

    private int isAnchor;
    private String memo;
    private String cannonIcon;
    private int showCannon;
    private String trailer;
    /**
     * This is a boolean, so the accessor follows the bean "is" prefix: isMicForbid, not
     * getMicForbid.
     */
    private boolean micForbid;
    private String userId;
    private String wsingId;
    private String nickName;
    private String normalName;
    /**
     * starLevel is an int here but a String in LiveInfoEntity.
     */
    private int starLevel;
    private String userLogo;
    private String flower;
    private String fans;
    private int liveTimes;
    private String startTime;
    private double coin;
    private int userRole;
    private String liveTime;
    private String liveName;
    private String liveType;
    private String liveClient;
    private String streamUrl;
    private String quality;
    private String imgPath;
    private String topic;
    private String roomType;
    /**
     * roomId is the only value placed into the share link. When it is unset, the link is formatted
     * with 0.
     */
    private int roomId;
    private String getNote;
    private String publicMesg;
    /**
     * The share methods compare status against the literal "1". Any other text, or null, takes
     * their else branch.
     */
    private String status;
    private String sysNotice;
    private int viewerRefreshTime;
    /**
     * talk and teach stay null until set. None of the share methods read them.
     */
    private TalkBean talk;
    private TeachBean teach;
    private long note;
    private String iconLink;
    private String iconUrl;

    public String getMbackground() {
        return mbackground;
    }

    public void setMbackground(String mbackground) {
        this.mbackground = mbackground;
    }

    /**
     * mbackground is declared after its accessors, which Java allows. Field order has no effect on
     * behaviour.
     */
    private String mbackground;

    private int talkStatus;
    private int sysTalkSwitch;
    private String talkFees;

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * subscribe is an int read and written only through its accessors.
     */
    private int subscribe;



    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getTalkStatus() {
        return talkStatus;
    }

    public void setTalkStatus(int talkStatus) {
        this.talkStatus = talkStatus;
    }

    public int getSysTalkSwitch() {
        return sysTalkSwitch;
    }

    public void setSysTalkSwitch(int sysTalkSwitch) {
        this.sysTalkSwitch = sysTalkSwitch;
    }

    public String getTalkFees() {
        return talkFees;
    }

    public void setTalkFees(String talkFees) {
        this.talkFees = talkFees;
    }

    public int getIsAnchor() {
        return isAnchor;
    }

    public void setIsAnchor(int isAnchor) {
        this.isAnchor = isAnchor;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCannonIcon() {
        return cannonIcon;
    }

    public void setCannonIcon(String cannonIcon) {
        this.cannonIcon = cannonIcon;
    }

    public int getShowCannon() {
        return showCannon;
    }

    public void setShowCannon(int showCannon) {
        this.showCannon = showCannon;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public boolean isMicForbid() {
        return micForbid;
    }

    public void setMicForbid(boolean micForbid) {
        this.micForbid = micForbid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWsingId() {
        return wsingId;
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

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public int getLiveTimes() {
        return liveTimes;
    }

    public void setLiveTimes(int liveTimes) {
        this.liveTimes = liveTimes;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(String liveTime) {
        this.liveTime = liveTime;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getNormalName() {
        return normalName;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }


    public void setNormalName(String normalName) {
        this.normalName = normalName;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public String getLiveClient() {
        return liveClient;
    }

    public void setLiveClient(String liveClient) {
        this.liveClient = liveClient;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getGetNote() {
        return getNote;
    }

    public void setGetNote(String getNote) {
        this.getNote = getNote;
    }

    public String getPublicMesg() {
        return publicMesg;
    }

    public void setPublicMesg(String publicMesg) {
        this.publicMesg = publicMesg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSysNotice() {
        return sysNotice;
    }

    public void setSysNotice(String sysNotice) {
        this.sysNotice = sysNotice;
    }

    public int getViewerRefreshTime() {
        return viewerRefreshTime;
    }

    public void setViewerRefreshTime(int viewerRefreshTime) {
        this.viewerRefreshTime = viewerRefreshTime;
    }

    public TalkBean getTalk() {
        return talk;
    }

    public void setTalk(TalkBean talk) {
        this.talk = talk;
    }

    public TeachBean getTeach() {
        return teach;
    }

    public void setTeach(TeachBean teach) {
        this.teach = teach;
    }

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

    public long getNote() {
        return note;
    }

    public void setNote(long note) {
        this.note = note;
    }

    /**
     * The list is stored and returned by reference and stays null until set. Callers should check
     * for null before indexing.
     */
    private List<String> rtmp_url;

    public List<String> getRtmp_url() {
        return rtmp_url;
    }

    public void setRtmp_url(List<String> rtmp_url) {
        this.rtmp_url = rtmp_url;
    }


    /**
     * Groups three talk settings, talkLimit, whiteList and talkLevel. The class holds no logic
     * about them.
     */
    public static class TalkBean implements Serializable {
        private int talkLimit;
        private String whiteList;
        private int talkLevel;

        public int getTalkLimit() {
            return talkLimit;
        }

        public void setTalkLimit(int talkLimit) {
            this.talkLimit = talkLimit;
        }

        public String getWhiteList() {
            return whiteList;
        }

        public void setWhiteList(String whiteList) {
            this.whiteList = whiteList;
        }

        public int getTalkLevel() {
            return talkLevel;
        }

        public void setTalkLevel(int talkLevel) {
            this.talkLevel = talkLevel;
        }
    }

    /**
     * Groups the teaching fee settings: an int money amount, a tips string and an int payType.
     */
    public static class TeachBean implements Serializable {
        private int money;
        private String tips;
        private int payType;

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }
    }

    @Override
    public String getShareTitle() {
        // TextUtils.equals is null-safe, so a null status returns false here and falls through to
        // the nickname wording instead of throwing.
        if (TextUtils.equals(getStatus(),"1")){
            return "MelodiaLIVE直播-边听音乐边抢红包!";
        }else {
            return getNickName()+ " 正在Melodia直播，猛戳进入";
        }
    }

    @Override
    public String getShareContent() {
        if (TextUtils.equals(getStatus(),"1")) {
            return "向你推荐一个优秀的主播"+getNickName()+"，一起来Melodia支持TA吧！";
        }else {
            // TextUtils.isEmpty treats null and "" alike. With memo "" the result is the fixed
            // sentence plus two spaces and the link, with no SHARE_SUFFIX. With memo "hi" it is
            // "hi", two spaces, the link, then SHARE_SUFFIX.
            return TextUtils.isEmpty(getMemo())?("我是一个优秀的主播  "+ getShareWebpageUrl()):(getMemo()+"  "+getShareWebpageUrl()+SHARE_SUFFIX);
        }

    }

    @Override
    public String getShareCopyContent() {
        // Adds the link and SHARE_SUFFIX on top of getShareContent(). When status is not "1", that
        // content already contains the link, so edits there change this text too. With a memo it
        // also ends with SHARE_SUFFIX, so it is returned as it is.
        if (!TextUtils.equals(getStatus(),"1") && !TextUtils.isEmpty(getMemo())) {
            return getShareContent();
        }
        // For status "1", for example, the promotional sentence naming the host gets two spaces,
        // the room link and SHARE_SUFFIX appended here.
        return getShareContent()+"  "+ getShareWebpageUrl()+SHARE_SUFFIX;
    }

    @Override
    public String getShareSubtitleTitle() {
        // The subtitle is the raw memo, so it is null or empty whenever memo is.
        return this.getMemo();
    }

    @Override
    public String getShareBitmapUrl() {
        // The host's userLogo doubles as the share image.
        return getUserLogo();
    }

    @Override
    public String getShareWebpageUrl() {
        // LIVE_SHARE_URL_FORMAT must hold a conversion that accepts an int, such as %d. Otherwise
        // String.format throws IllegalFormatConversionException.
        return String.format(LIVE_SHARE_URL_FORMAT, this.getRoomId());
    }


    @Override
    public String getShareMusicUrl() {
        // Room shares carry no music URL, so this returns null.
        return null;
    }

    @Override
    public int getShareType() {
        // Returns the fixed code 112 whatever the room's state.
        return 112;
    }

    @Override
    public int getInShareType() {
        // Returns the fixed code 4 whatever the room's state.
        return 4;
    }

}
