/*
 * Holds one feed post and turns it into the values the feed and share screens show. fromJson fills
 * it from a JSON object and calls itself on the nested "repeat" object to build the forwarded
 * source. getTrueType combines the type string, the forward flag, forwardSrc and the ad object
 * mInAD into one int category. The video-report getters, the share getters and the label methods
 * mostly switch on that category, so those fields should be set before any of these is called.
 * Share captions come from setShareText for forwarded posts and from setTwShareText for the post's
 * own content.
 */
package com.dalvotix.client.interaction.entity;

import android.text.TextUtils;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.doki.entity.UserSupport;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.interaction.RichTextParser;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.ui.custom_view.SingBaseJZVideoPlayerStandard;
import com.dalvotix.client.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态数据类
 */
public class Dynamic implements ShareContent, INeedPlay, SingBaseJZVideoPlayerStandard.MvReportInfo, Serializable {

    /**
     * fromJson fills this from the "LikePersons" array, parsing each element with Gson into a
     * User; it stays null when the array is absent or empty.
     */
    private ArrayList<User> likePersons;
    /**
     * Filled from "HotComments" only when that array has at least one entry, so callers see null,
     * not an empty list, when a post has no hot comments.
     */
    private ArrayList<Comments> hotComments; //热门评论
    /**
     * fromJson sets this only when the JSON "userSupport" object carries an "ID" greater than
     * zero; otherwise it stays null.
     */
    private UserSupport userSupport;//勋章
    private String owner;

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }


    /**
     * Read from "ip_region" with optString, so a post without that key gets an empty string rather
     * than null.
     */
    private String mIpRegion; //IP属地信息

    public void setIpRegion(String ipRegion) {
        this.mIpRegion = ipRegion;
    }

    public String getIpRegion() {
        return mIpRegion;
    }

    public ArrayList<User> getLikePersons() {
        return likePersons;
    }

    public void setLikePersons(ArrayList<User> likePersons) {
        this.likePersons = likePersons;
    }


    public ArrayList<Comments> getHotComments() {
        return hotComments;
    }

    public void setHotComments(ArrayList<Comments> hotComments) {
        this.hotComments = hotComments;
    }

    public UserSupport getUserSupport() {
        return userSupport;
    }

    /**
     * fromJson does not set lineCount or isExpand; they start at 0 and false and change only
     * through their setters.
     */
    private int lineCount;
    private boolean isExpand;

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setUserSupport(UserSupport userSupport) {
        this.userSupport = userSupport;
    }

    /**
     * DYNAMIC_TYPE_* values belong to the numeric dynamicType field read from JSON. They are a
     * separate set from the TYPE_* categories that getTrueType returns, and the numbers overlap
     * (16 and 17 are also TYPE_AD_TOPIC and TYPE_AD_ACTIVE), so compare a value only against the
     * set it came from.
     */
    public static final int DYNAMIC_TYPE_YC = 1; //原创动态类型
    public static final int DYNAMIC_TYPE_FC = 2; //翻唱动态类型
    public static final int DYNAMIC_TYPE_BZ = 3; //伴奏动态类型
    public static final int DYNAMIC_TYPE_TW = 4; //图文动态类型
    public static final int DYNAMIC_TYPE_MULTIPLY = 16; //多重应用后Dynamic type
    public static final int DYNAMIC_TYPE_FORWARD = 17; //转发 type

    /**
     * This value is never stored: setDynamicType, the only writer of dynamicType, replaces 18 with
     * DYNAMIC_TYPE_MULTIPLY (16), so checks against 16 also cover these posts.
     */
    public static final int DYNAMIC_TYPE_DOKI = 18; //doki 中动态类型值

    public static final int DYNAMIC_TYPE_AUTO_ALBUM = 5; //专辑
    public static final int DYNAMIC_TYPE_AUTO_MV = 7; //MV
    public static final int DYNAMIC_TYPE_AUTO_SONGLIST = 15; //歌单

    public static final int DYNAMIC_TYPE_VLOG = 20; //VLOG动态类型

    public static final int DYNAMIC_TYPE_FUNDING = 21; //众筹动态类型

    /**
     * Starts as true, so getIMVType reports "自动" until setAutoPlayed(false) is called.
     */
    private boolean autoPlayed = true;//是否自动播放过，用来统计手动自动播放

    /**
     * These strings are matched against the JSON "type" value, either on this post or on
     * forwardSrc, by getTrueType, needPlay, getSong and the share-text builders.
     */
    public static final String TYPE_YC = "yc"; //原创动态type
    public static final String TYPE_FC = "fc"; //翻唱动态type
    public static final String TYPE_BZ = "bz"; //伴奏动态type
    public static final String TYPE_TW = "tw"; //图文动态type

    public static final String TYPE_ZJ = "zj"; //专辑动态type
    public static final String TYPE_GD = "gd"; //歌单动态type
    public static final String TYPE_ZF = "zf"; //转发动态type

    /**
     * "videos" (MV record) and "video" (plain MV) differ by one letter. TYPE_MV_RECORD is also
     * compared with the MVObject type of an ad to choose between TYPE_AD_VIDEO_RECORD and
     * TYPE_AD_MV.
     */
    public static final String TYPE_MV_RECORD = "videos";//MV记录动态type
    public static final String TYPE_MV = "video"; //MV动态type

    public static final String TYPE_VLOG = "vlog"; //VLOG动态type

    public static final String TYPE_FUNDING = "ncfc"; //众筹动态type

    /**
     * getTrueType returns this for an "inAD" post whose ad content_type is outside 1 to 7 and
     * whose flow_type is not 1.
     */
    public static final int TYPE_DYNAMIC_AD_UKNOW = 9; // 未知动态 - 混杂无效动态数据， 不显示
    /**
     * getTrueType returns this whenever the ad's flow_type is 1, before content_type is looked at.
     */
    public static final int TYPE_DYNAMIC_LITTLE_CARD = 10; // 小卡片

    public static final int TYPE_AD_SUBJECT = 11; // 专题
    public static final int TYPE_AD_SONG = 12; // 歌曲
    public static final int TYPE_AD_SONGLIST = 13; // 歌单
    public static final int TYPE_AD_ALBUM = 14; // 专辑
    public static final int TYPE_AD_MV = 15; // MV，并且是非MV记录

    public static final int TYPE_AD_TOPIC = 16; // 话题
    public static final int TYPE_AD_ACTIVE = 17; // 活动

    public static final int TYPE_AD_PROBABLY = 18; // 您可能感兴趣的人

    /**
     * A post with this type takes the ad branch of getTrueType, which reads mInAD, so mInAD must
     * be set through setmInAD before the category is asked for.
     */
    public static final String TYPE_AD = "inAD"; // 广告
    /**
     * A post with this type makes getTrueType return TYPE_AD_PROBABLY before the ad and forward
     * checks run.
     */
    public static final String TYPE_PROBABLY = "Probably"; // 您可能感兴趣的人

    public static final int TYPE_AD_VIDEO_RECORD = 21; // MV，并且是MV记录

    /**
     * fromJson does not fill this list; it is set only through setProbablyArr.
     */
    private ArrayList<RecommendInfo.DataBean> probablyArr; // 您可能感兴趣人数组

    /**
     * TYPE_* ints from here on are categories returned by getTrueType and used as switch keys
     * across the class; a forwarded category is kept distinct from the plain one so that lookups
     * can read from forwardSrc instead of this post.
     */
    public static final int TYPE_VIDEO_RECORD = 19; //图文mv记录
    public static final int TYPE_VIDEO = 7; //纯MV

    public static final int TYPE_WORD = 0; //文字

    public static final int TYPE_SONG = 1; //单曲

    public static final int TYPE_SONGLIST = 2; //歌单

    public static final int TYPE_FORWARD_WORD = 3; //转发文字

    public static final int TYPE_FORWARD_SONG = 4; //转发单曲
    public static final int TYPE_FORWARD_SONGLIST = 5; //转发歌单
    public static final int TYPE_FORWARD_DELETE = 6; //转发已删除
    public static final int TYPE_FORWARD_VIDEO = 8; //转发MV
    public static final int TYPE_FORWARD_VIDEO_RECORD = 20; //转发MV记录
    public static final int TYPE_FORWARD_VLOG_ITEM = 23; //转发vlog
    /**
     * Returned when the type string, or for a forward the forwardSrc type string, matches none of
     * the known TYPE_* strings, for example an empty type from a JSON object without "type".
     */
    public static final int TYPE_UNKNOW = 101; //未知

    public static final int TYPE_VLOG_ITEM = 22; //vlog内容
    public static final int TYPE_FUNDING_ITEM = 24; //众筹类型

    public static final int TYPE_FORWARD_FUNDING_ITEM = 25; //众筹类型

    /**
     * Serves as the video id in getIMVId, as the only input of hashCode, as the song id parsed in
     * getSong and as the second choice for the share URL id.
     */
    private String belongId; //所属内容id




    /**
     * Set from JSON "type" with optString, so it is the empty string, not null, when the key is
     * missing.
     */
    private String type; //动态类型

    /**
     * fromJson replaces the literal text "null" with "", so isEmpty checks in the share code treat
     * it as no cover.
     */
    private String fileName; //封面图片
    private int isTop; //是否置顶

    /**
     * First choice of id for getShareWebpageUrl; when it is empty the URL falls back to belongId
     * and then to id.
     */
    private String dynamicId;


    /**
     * Written only through setDynamicType, which stores 18 as 16.
     */
    private int dynamicType; //动态类型

    /**
     * Each entry comes from a two-element JSON array of size and URL; see fromJson.
     */
    private ArrayList<DynamicImage> images;

    private String bgImage; //图文背景

    private boolean liked; //是否点赞


    private boolean essenceEd; //是否是精华


    /**
     * fromJson sets this to true when the raw "dynamicType" is 17. getTrueType and getSendType
     * then treat the post as a forward even if forwardSrc is null.
     */
    private boolean forward; //是否是转发动态

    /**
     * Parsed from the nested "repeat" object. A forward whose forwardSrc is null is classed as
     * TYPE_FORWARD_DELETE.
     */
    private Dynamic forwardSrc; //转发的动态

    private String singer; //图文歌手

    private String dynamicName;//图文名称


    private int screenType;

    private int orderNum;

    private String url;

    /**
     * 是否可以播放
     */
    @Override
    public boolean needPlay() {
        // An ad with content_type 5 counts as playable; content_type 5 is the case that
        // getTrueType maps to the MV ad categories.
        if (TYPE_AD.equals(getType()) && mInAD != null && mInAD.getContent_type() == 5) {
            return true;
        }
        // Otherwise the post plays when its own type or its forwardSrc's type is "vlog", "video"
        // or "videos"; for example, a forward of a "vlog" post returns true even though its own
        // type is different.
        return TYPE_VLOG.equals(getType()) || (getForwardSrc() != null && TYPE_VLOG.equals(getForwardSrc().getType())) ||
                TYPE_MV.equals(getType()) || (getForwardSrc() != null && TYPE_MV.equals(getForwardSrc().getType())) ||
                (TYPE_MV_RECORD.equals(getType())) || (getForwardSrc() != null && TYPE_MV_RECORD.equals(getForwardSrc().getType()));
    }

    /**
     * 播放视频id  MV，VLOG，MV记录，转发的MV，转发的VLOG，转发的MV记录，广告位MV，广告位MV记录
     */
    @Override
    public String getIMVId() {

        // Takes the video id from a source that depends on the category: this post's belongId for
        // plain MV, MV record and vlog; forwardSrc's belongId for forwards; the ad MVObject's
        // content id for ad MVs. It returns "" when that source is missing or the category is not
        // a video.
        switch (getTrueType()) {
            case Dynamic.TYPE_VIDEO:
                //MV
            case Dynamic.TYPE_VIDEO_RECORD:
                //插入MV记录
                //插入VLOG记录
            case Dynamic.TYPE_VLOG_ITEM:
                return getBelongId();
            // These categories are produced only when forwardSrc is non-null, but the null check
            // still protects callers that changed forwardSrc after classifying.
            case Dynamic.TYPE_FORWARD_VIDEO:
                //转发的MV
            case Dynamic.TYPE_FORWARD_VIDEO_RECORD:
                //转发的MV记录
            case Dynamic.TYPE_FORWARD_VLOG_ITEM:
                //转发的VLOG记录
                if (getForwardSrc() == null)
                    return "";
                return getForwardSrc().getBelongId();
            // getTrueType returns these two only for ad content_type 5, the case whose data is
            // cast to MVObject.
            case Dynamic.TYPE_AD_VIDEO_RECORD:
                //广告MV记录
            case Dynamic.TYPE_AD_MV:
                //广告位
                if (getmInAD() == null)
                    return "";
                // The ad payload is cast to MVObject, so mInAD.getData() has to hold an MVObject
                // for these categories.
                MVObject ad_mv = (MVObject) getmInAD().getData();
                if (ad_mv == null)
                    return "";
                return ad_mv.getContent_id();
            default:
                return "";
        }
    }

    /**
     * 视频类型名称 普通MV，转发的MV，插入的MV记录，转发的MV记录，广告位MV，广告位MV记录
     */
    @Override
    public String getVideoTypeName() {
        // Gives "视频" for MV and MV record categories and "vlog" for vlog categories. Forward and
        // ad cases give "" when their source object is missing, so an empty name also means the
        // source is absent.
        switch (getTrueType()) {
            case Dynamic.TYPE_VIDEO:
                //普通MV
            case Dynamic.TYPE_VIDEO_RECORD:
                //插入MV记录
                return "视频";
            case Dynamic.TYPE_FORWARD_VIDEO:
                //转发MV
            case Dynamic.TYPE_FORWARD_VIDEO_RECORD:
                //转发的MV记录
                if (getForwardSrc() == null)
                    return "";
                return "视频";
            case Dynamic.TYPE_AD_VIDEO_RECORD:
                //广告MV记录
            case Dynamic.TYPE_AD_MV:
                //广告MV
                if (getmInAD() == null)
                    return "";
                // The cast result is used only for the null test; the name returned does not
                // depend on its fields.
                MVObject ad_mv = (MVObject) getmInAD().getData();
                if (ad_mv == null)
                    return "";
                return "视频";
            case Dynamic.TYPE_VLOG_ITEM:
                //Vlog内容
            case Dynamic.TYPE_FORWARD_VLOG_ITEM:
                //转发VLOG内容
                return "vlog";


            default:
                return "";
        }
    }

    public void setAutoPlayed(boolean autoPlayed) {
        this.autoPlayed = autoPlayed;
    }

    /**
     * 播放视频类型 自动还是手动
     */
    @Override
    public String getIMVType() {
        // Reports whether the current play counts as automatic or manual, following autoPlayed.
        return autoPlayed ? "自动" : "手动";
    }

    /**
     * 播放视频时长
     */
    @Override
    public String getIMVDuratin() {

        // Converts a long duration to text with String.valueOf, for example a duration of 215
        // becomes "215". The value is taken from this post, from forwardSrc, or from the ad
        // MVObject's own text, and is "" for non-video categories or a missing source.
        switch (getTrueType()) {
            case Dynamic.TYPE_VIDEO:
                //MV
            case Dynamic.TYPE_VIDEO_RECORD:
                //MV记录
            case Dynamic.TYPE_VLOG_ITEM:
                //VLOG内容
                return String.valueOf(getDuration());
            case Dynamic.TYPE_FORWARD_VIDEO:
                //转发的MV
            case Dynamic.TYPE_FORWARD_VIDEO_RECORD:
                //转发的MV记录
            case Dynamic.TYPE_FORWARD_VLOG_ITEM:
                //转发的VLOG记录
                if (getForwardSrc() == null)
                    return "";
                return String.valueOf(getForwardSrc().getDuration());
            case Dynamic.TYPE_AD_VIDEO_RECORD:
                //广告MV记录
            case Dynamic.TYPE_AD_MV:
                //广告位
                if (getmInAD() == null)
                    return "";
                MVObject ad_mv = (MVObject) getmInAD().getData();
                if (ad_mv == null)
                    return "";
                return ad_mv.getIMVDuratin();
            default:
                return "";
        }
    }

    /**
     * 播放视频名字
     */
    @Override
    public String getIMVName() {
        // Takes dynamicName from this post or from forwardSrc, or the ad MVObject title, using the
        // same category split as getIMVId.
        switch (getTrueType()) {
            case Dynamic.TYPE_VIDEO:
                //MV
            case Dynamic.TYPE_VIDEO_RECORD:

                //MV记录
            case Dynamic.TYPE_VLOG_ITEM:
                //VLOG内容
                return getDynamicName();
            case Dynamic.TYPE_FORWARD_VIDEO:
                //转发的MV
            case Dynamic.TYPE_FORWARD_VIDEO_RECORD:
                //转发的MV记录
            case Dynamic.TYPE_FORWARD_VLOG_ITEM:
                //转发的VLOG记录
                if (getForwardSrc() == null)
                    return "";
                return getForwardSrc().getDynamicName();
            case Dynamic.TYPE_AD_VIDEO_RECORD:

                //广告MV记录
            case Dynamic.TYPE_AD_MV:
                //广告位
                if (getmInAD() == null)
                    return "";
                MVObject ad_mv = (MVObject) getmInAD().getData();
                if (ad_mv == null)
                    return "";
                return ad_mv.getTitle();
            default:
                return "";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPlay() {
        return play;
    }

    public void setPlay(long play) {
        this.play = play;
    }

    public int getStarFind() {
        return starFind;
    }

    public void setStarFind(int starFind) {
        this.starFind = starFind;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getAlbumCreateTime() {
        return albumCreateTime;
    }

    public void setAlbumCreateTime(long createtime) {
        this.albumCreateTime = createtime;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<RecommendInfo.DataBean> getProbablyArr() {
        return probablyArr;
    }

    public void setProbablyArr(ArrayList<RecommendInfo.DataBean> probablyArr) {
        this.probablyArr = probablyArr;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    /**
     * True when dynamicType is one of 21, 20, 7, 1, 2, 3, 5 or 15; false for 4, 16, 17 and for 0,
     * the value a JSON object without "dynamicType" produces.
     */
    public boolean isAutoDynamic() {
        return getDynamicType() == Dynamic.DYNAMIC_TYPE_FUNDING ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_VLOG ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_AUTO_MV ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_YC ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_FC ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_BZ ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_AUTO_ALBUM ||
                getDynamicType() == Dynamic.DYNAMIC_TYPE_AUTO_SONGLIST;
    }

    public void setDynamicType(int dynamicType) {
        // Example: setDynamicType(18) followed by getDynamicType() gives 16, so code that checks
        // DYNAMIC_TYPE_MULTIPLY also matches posts sent with 18.
        this.dynamicType = dynamicType == DYNAMIC_TYPE_DOKI ? DYNAMIC_TYPE_MULTIPLY : dynamicType;
    }

    public ArrayList<DynamicImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<DynamicImage> images) {
        this.images = images;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDynamicName() {
        return dynamicName;
    }

    public void setDynamicName(String dynamicName) {
        this.dynamicName = dynamicName;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isEssenceEd() {
        return essenceEd;
    }

    public void setEssenceEd(boolean essenceEd) {
        this.essenceEd = essenceEd;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }


    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public Dynamic getForwardSrc() {
        return forwardSrc;
    }

    public void setForwardSrc(Dynamic forwardSrc) {
        this.forwardSrc = forwardSrc;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }


    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a post from one JSON object with the org.json opt* getters, so a missing scalar
     * becomes "", 0 or false instead of raising. The object fields user, hotComments, likePersons,
     * images, forwardSrc and userSupport are set only when their JSON part is present. The
     * "repeat" object is parsed by a recursive call, so a chain of forwards is parsed to whatever
     * depth the JSON has.
     */
    public static Dynamic fromJson(JSONObject json) {
        Dynamic d = new Dynamic();
        // The User is created up front but attached only when "user" is an object, so getUser()
        // stays null for posts without one.
        User user = new User();
        d.setId(json.optString("id"));
        d.setContent(json.optString("content"));
        d.setLikes(json.optInt("likes", 0));
        d.setComments(json.optInt("comments", 0));
        d.setShares(json.optInt("shares", 0));
        d.setSinger(json.optString("singer"));
        d.setOwner(json.optString("owner"));
        d.setEssenceEd(json.optBoolean("isRecommend"));
        d.setScreenType(json.optInt("screenType"));
        d.setOrderNum(json.optInt("orderNum"));
        d.setUrl(json.optString("url"));

        // The IP region is read the same way as the comment regions further down, from the
        // "ip_region" key.
        d.setIpRegion(json.optString("ip_region"));

        JSONObject userObj = json.optJSONObject("user");
        // User fields are read from the keys exactly as they stand ("ID", "NN", "I", "Bigv" and so
        // on); changing a key here changes which server field feeds the User.
        if (userObj != null) { //user can possibly null
            user.setId(userObj.optInt("ID"));
            user.setName(userObj.optString("NN"));
            user.setPhoto(userObj.optString("I"));
            user.setBigv(userObj.optInt("Bigv"));
            user.setIsFollow(userObj.optInt("isFollow"));
            user.setSignDays(userObj.optInt("signDays"));
            user.setTags(userObj.optInt("tags"));

            // The nested tag object is parsed by User.Tag.fromJson only when present; otherwise
            // the user keeps whatever tag it had by default.
            JSONObject tagObj = userObj.optJSONObject("tag");
            if (tagObj != null) {
                user.setTag(User.Tag.fromJson(tagObj));
            }

            d.setUser(user);
        }

        // Two timestamps come from keys that differ only in case: "createtime" fills createtime
        // and "CreateTime" fills albumCreateTime. org.json keys are case-sensitive, so both can be
        // present with different values.
        d.setCreatetime(json.optLong("createtime", 0));
        d.setAlbumCreateTime(json.optLong("CreateTime", 0));
        d.setDynamicId(json.optString("dynamicId"));
        // Goes through setDynamicType, so a raw 18 is stored as 16. The forward check further down
        // re-reads the raw JSON value instead of this stored one.
        d.setDynamicType(json.optInt("dynamicType"));

        d.setStarFind(json.optInt("starFind"));

        d.setType(json.optString("type"));
        String fileName = json.optString("fileName");
        // Only a non-empty value equal to "null" is cleared; any other text, including "NULL", is
        // kept as the cover name.
        if (!TextUtils.isEmpty(fileName) && fileName.equals("null")) {
            fileName = "";
        }
        d.setFileName(fileName);
        d.setPlay(json.optInt("play"));
        d.setIsTop(json.optInt("isTop"));

        d.setDynamicName(json.optString("dynamicName"));

        d.setBelongId(json.optString("belongId"));

        // Liked only when the number is exactly 1; for example 2 or a missing key gives false.
        d.setLiked(json.optInt("liked", 0) == 1);

        d.setBgImage(json.optString("bgImage"));
        d.setDuration(json.optLong("duration"));

        JSONArray hotCommentsObj = json.optJSONArray("HotComments");

        // The list is built only for a non-empty array, which keeps hotComments null rather than
        // empty when there is nothing to show.
        if (hotCommentsObj != null && hotCommentsObj.length() > 0) {

            ArrayList<Comments> hotComments = new ArrayList<>();
            for (int j = 0; j < hotCommentsObj.length(); j++) {
                JSONObject commentsJson = hotCommentsObj.optJSONObject(j);
                Comments comments = new Comments();
                // The same "uid" key is read twice, as text for the comment's user id and as an
                // int for the nested User id; a non-numeric uid gives the User id 0.
                String uid = commentsJson.optString("uid");
                comments.setUserId(uid);
                User user1 = new User();
                user1.setId(commentsJson.optInt("uid"));
                user1.setName(commentsJson.optString("nickname"));
                comments.setUser(user1);
                comments.setId(commentsJson.optString("cid"));
                comments.setContent(commentsJson.optString("content"));
                comments.setIpRegion(commentsJson.optString("ip_region"));
                // A comment counts as praised only when "has_liked" is exactly 1.
                comments.setIsPraise(commentsJson.optInt("has_liked") == 1);
                comments.setPraiseCount(commentsJson.optInt("likes"));
                hotComments.add(comments);
            }
            d.setHotComments(hotComments);
        }

        JSONArray likePersons = json.optJSONArray("LikePersons");
        if (likePersons != null && likePersons.length() > 0) {
            ArrayList<User> users = new ArrayList<>();
            for (int j = 0; j < likePersons.length(); j++) {
                // Each array element is turned back into JSON text with optString and then parsed
                // by Gson into a User, so field names follow Gson's mapping for User rather than
                // the manual keys used above.
                User userTmp = GsonUtil.getInstall().fromJson(likePersons.optString(j), User.class);
                users.add(userTmp);
            }
            d.setLikePersons(users);
        }


        JSONArray images = json.optJSONArray("images");
        if (images != null && images.length() > 0) {
            ArrayList<DynamicImage> imageList = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                // Each image entry is itself an array: index 0 holds the size text and index 1
                // holds the URL.
                JSONArray imgsArray = images.optJSONArray(i);
                DynamicImage dynamicImage = new DynamicImage();

                // 尺寸格式为 "宽*高"
                String[] size = imgsArray.optString(0).split("\\*");
                // Example: "640*480" gives w 640 and h 480. "640" sets w to 640 and then fails on
                // size[1], leaving h at its default of 400. Non-numeric text fails on the first
                // parse and keeps both defaults. Exceptions are printed and swallowed, so one bad
                // size does not stop the parse.
                try {
                    dynamicImage.setW(Integer.valueOf(size[0]));
                    dynamicImage.setH(Integer.valueOf(size[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String imgPath = imgsArray.optString(1);
                if (TextUtils.isEmpty(imgPath) || !(imgPath.contains("http://") || imgPath.contains("https://"))) {
                    imgPath = "";
                }
                dynamicImage.setPath(imgPath);

                imageList.add(dynamicImage);
            }
            d.setImages(imageList);
        }
        // Uses the raw JSON value, which equals the stored dynamicType here because setDynamicType
        // changes only 18.
        if (json.optInt("dynamicType") == DYNAMIC_TYPE_FORWARD) {
            d.setForward(true);
        }
        JSONObject repeatDyn = json.optJSONObject("repeat");

        if (repeatDyn != null) {
            // The recursive parse gives forwardSrc its own user, images and nested forward, so
            // share code can read the source post's fields directly.
            Dynamic fwDy = fromJson(repeatDyn);
            d.setForwardSrc(fwDy);
        }

        JSONObject userSupport = json.optJSONObject("userSupport");
        if (userSupport != null) {
            // A badge with a missing or non-positive "ID" is ignored, leaving userSupport null.
            int badgeId = userSupport.optInt("ID", 0);
            if (badgeId > 0) {
                UserSupport support = new UserSupport();
                support.setI(userSupport.optString("I"));
                support.setID(badgeId);
                support.setNN(userSupport.optString("NN"));
                d.setUserSupport(support);
            }
        }
        return d;
    }

    /**
     * Parses normally and then replaces the parsed user with the given one, even when the given
     * user is null.
     */
    public static Dynamic fromJsonWithUser(JSONObject json, User user) {
        Dynamic d = fromJson(json);
        d.setUser(user);
        return d;
    }

    public Song getSong() {
        // Produces a Song only for a non-forwarded "yc", "fc" or "bz" post; belongId must parse as
        // an integer. For example "123" gives song id 123 while "123-b" returns null. The song
        // keeps the type string and takes dynamicName as its name.
        if (!forward && (type.equals(TYPE_YC) || type.equals(TYPE_FC) || type.equals(TYPE_BZ))) {
            Song song = new Song();
            try {
                song.setId(Integer.valueOf(getBelongId()));
            } catch (NumberFormatException ne) {
                return null;
            }
            song.setType(getType());
            song.setName(getDynamicName());
            return song;
        }
        return null;
    }

    public ArrayList<Song> getSongListSongs() {
        return songlistSongs;
    }

    public void setSonglistSongs(ArrayList<Song> Songs) {
        this.songlistSongs = Songs;
    }

    /**
     * Sets the ad payload that getTrueType, needPlay and the video report getters read for "inAD"
     * posts.
     */
    public void setmInAD(InAD inAD) {
        this.mInAD = inAD;
    }

    public InAD getmInAD() {
        return mInAD;
    }

    /**
     * Returns "转发" for any forward before classifying. Own text posts read "发布". Own song, list,
     * video, vlog and funding posts read "分享" when dynamicType is 16 and "发布" otherwise. Ad,
     * recommendation and unknown categories fall to "分享".
     */
    public String getSendType() {
        if (isForward()) return "转发";
        int trueType = getTrueType();
        switch (trueType) {
            case TYPE_WORD:
                return "发布";
            case TYPE_SONG:
            case TYPE_SONGLIST:
            case TYPE_VIDEO:
            case TYPE_VIDEO_RECORD:
            case TYPE_VLOG_ITEM:
            case TYPE_FUNDING_ITEM:
                if (getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享";
                }
                return "发布";
            default:
                return "分享";
        }
    }

    /**
     * Maps the category to a display label. For list categories the label is "专辑" when the
     * relevant type is "zj" and "歌单" otherwise. TYPE_FORWARD_SONGLIST is returned only for a
     * non-null forwardSrc, so reading it there is covered. Ads and unknown types get "其它动态".
     */
    public String getTrueTypeName() {
        switch (getTrueType()) {
            case TYPE_WORD:
                return "图文";
            case TYPE_SONG:
                return "歌曲";
            case TYPE_SONGLIST:
                return TYPE_ZJ.equals(getType()) ? "专辑" : "歌单";
            case TYPE_FORWARD_WORD:
                return "图文";
            case TYPE_FORWARD_SONG:
                return "歌曲";
            case TYPE_FORWARD_SONGLIST:
                return TYPE_ZJ.equals(getForwardSrc().getType()) ? "专辑" : "歌单";
            case TYPE_FORWARD_DELETE:
                return "已删除";
            case TYPE_VIDEO_RECORD:
            case TYPE_FORWARD_VIDEO_RECORD:
                return "合拍";
            case TYPE_FORWARD_VLOG_ITEM:
            case TYPE_VLOG_ITEM:
                return "vlog";
            case TYPE_FORWARD_VIDEO:
            case TYPE_VIDEO:
                return "mv";
            case TYPE_FORWARD_FUNDING_ITEM:
            case TYPE_FUNDING_ITEM:
                return "众筹";
        }
        return "其它动态";
    }

    /**
     * Classifies in a fixed order: "Probably" first, then "inAD", then forward, then the post's
     * own type. Because of that order, a "Probably" or "inAD" post is never classed as a forward
     * even when its forward flag is set. Example: forward true and forwardSrc type "gd" gives
     * TYPE_FORWARD_SONGLIST (5).
     */
    public int getTrueType() {
        if (TYPE_PROBABLY.equals(getType())) {
            return Dynamic.TYPE_AD_PROBABLY;
        }

        if (TYPE_AD.equals(getType())) {
            // flow_type 1 takes priority over content_type, so such an ad is a little card
            // whatever its content.
            if (mInAD.getFlow_type() == 1) {
                return Dynamic.TYPE_DYNAMIC_LITTLE_CARD;
            }

            switch (mInAD.getContent_type()) {
                case 1:
                    return Dynamic.TYPE_AD_SUBJECT;
                case 2:
                    return Dynamic.TYPE_AD_SONG;
                case 3:
                    return Dynamic.TYPE_AD_SONGLIST;
                case 4:
                    return Dynamic.TYPE_AD_ALBUM;
                case 5:
                    // For content_type 5 the payload is cast to MVObject and its type string picks
                    // the category: "videos" gives TYPE_AD_VIDEO_RECORD, while "video" and any
                    // other value give TYPE_AD_MV.
                    MVObject mv_data = (MVObject) mInAD.getData();
                    String mvDataType = mv_data.getType();
                    switch (mvDataType) {
                        case TYPE_MV_RECORD:
                            return Dynamic.TYPE_AD_VIDEO_RECORD;
                        case TYPE_MV:
                            return Dynamic.TYPE_AD_MV;
                        default:
                            return Dynamic.TYPE_AD_MV;
                    }
                case 6:
                    return Dynamic.TYPE_AD_TOPIC;
                case 7:
                    return Dynamic.TYPE_AD_ACTIVE;
                default:
                    return Dynamic.TYPE_DYNAMIC_AD_UKNOW;
            }
        } else if (isForward()) {

            // A forward flag without a source means the forwarded post is gone, which the feed
            // treats as deleted.
            if (getForwardSrc() == null) {
                return TYPE_FORWARD_DELETE;
            } else if (TYPE_YC.equals(getForwardSrc().getType()) || TYPE_FC.equals(getForwardSrc().getType()) || TYPE_BZ.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_SONG;
            } else if (TYPE_GD.equals(getForwardSrc().getType()) || TYPE_ZJ.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_SONGLIST;
            } else if (TYPE_TW.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_WORD;
            } else if (TYPE_MV.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_VIDEO;
            } else if (TYPE_MV_RECORD.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_VIDEO_RECORD;
            } else if (TYPE_VLOG.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_VLOG_ITEM;
            } else if (TYPE_FUNDING.equals(getForwardSrc().getType())) {
                return TYPE_FORWARD_FUNDING_ITEM;
            } else {
                return TYPE_UNKNOW;
            }
        } else {
            // "gd" and "zj" both map to TYPE_SONGLIST; the two are told apart later by the type
            // string (see getTrueTypeName). Any other unmatched string, including "", gives
            // TYPE_UNKNOW.
            if (TYPE_YC.equals(getType()) || TYPE_FC.equals(getType()) || TYPE_BZ.equals(getType())) {
                return TYPE_SONG;
            } else if (TYPE_GD.equals(getType()) || TYPE_ZJ.equals(getType())) {
                return TYPE_SONGLIST;
            } else if (TYPE_TW.equals(getType())) {
                return TYPE_WORD;
            } else if (TYPE_MV.equals(getType())) {
                return TYPE_VIDEO;
            } else if (TYPE_MV_RECORD.equals(getType())) {
                return TYPE_VIDEO_RECORD;
            } else if (TYPE_VLOG.equals(getType())) {
                return TYPE_VLOG_ITEM;
            } else if (TYPE_FUNDING.equals(getType())) {
                return TYPE_FUNDING_ITEM;
            } else {
                return TYPE_UNKNOW;
            }
        }
    }

    /**
     * 判断是否同一条动态
     */
    @Override
    public boolean equals(Object o) {
        // Two "videos" posts with the same belongId are equal whatever their other fields hold.
        // Otherwise content, dynamicId, belongId and id must all match, and TextUtils.equals
        // treats two nulls as equal. Both paths compare belongId, so equal objects share the
        // belongId-based hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Dynamic dynamic = (Dynamic) o;
        //视频
        if (TextUtils.equals(dynamic.getType(), TYPE_MV_RECORD) && TextUtils.equals(getType(), TYPE_MV_RECORD) &&
                TextUtils.equals(dynamic.getBelongId(), getBelongId()))
            return true;

        if (!TextUtils.equals(content, dynamic.content)) return false;
        if (!TextUtils.equals(dynamicId, dynamic.dynamicId)) return false;
        if (!TextUtils.equals(belongId, dynamic.belongId)) return false;
        return TextUtils.equals(id, dynamic.id);
    }

    /**
     * A separate identity test that compares dynamicId, id and the stored dynamicType. It ignores
     * content and belongId and has no "videos" shortcut, so it can disagree with equals in either
     * direction.
     */
    public boolean equalsDynamic(Dynamic dynamic) {
        if (this == dynamic) return true;
        if (dynamic == null || getClass() != dynamic.getClass()) return false;

        if (!TextUtils.equals(dynamicId, dynamic.dynamicId)) return false;
        if (!TextUtils.equals(id, dynamic.id)) return false;
        return getDynamicType() == dynamic.getDynamicType();
    }

    @Override
    public int hashCode() {
        // Hashes belongId alone; posts with the same belongId land in the same bucket and equals
        // then separates them.
        return belongId != null ? belongId.hashCode() : 0;
    }

    private String id; //动态id
    private String content;//动态内容
    private int likes = 0; //点赞数
    private int comments = 0; //评论数
    private int shares = 0; //分享数
    private int starFind;//星探
    private User user; //用户
    /**
     * Read with optLong from "duration" and turned into text by getIMVDuratin.
     */
    private long duration; // mv duration
    private long play; // mv play times
    private long createtime; //创建时间
    private long albumCreateTime;
    /**
     * Not filled by fromJson; set only through setSonglistSongs.
     */
    private ArrayList<Song> songlistSongs;

    /**
     * Required for "inAD" posts; the other branches of getTrueType do not read it.
     */
    private InAD mInAD; //广告

    @Override
    public String getShareWebpageUrl() {

        // Fills DYNAMIC_SHARE_URL with an id and the stored dynamicType. The id is dynamicId when
        // present, otherwise belongId, otherwise id. An empty id still produces a URL, with an
        // empty id slot.
        if (!TextUtils.isEmpty(getDynamicId())) {
            return String.format(DYNAMIC_SHARE_URL, getDynamicId(), getDynamicType());
        } else if (!TextUtils.isEmpty(getBelongId())) {
            // The id is cut at the first '-', for example "8812-b" becomes "8812"; a belongId that
            // starts with '-' gives an empty id.
            if (getBelongId().contains("-")) { //优先处理ab测试数据
                return String.format(DYNAMIC_SHARE_URL, getBelongId().substring(0, getBelongId().indexOf("-")), getDynamicType());
            } else {
                return String.format(DYNAMIC_SHARE_URL, getBelongId(), getDynamicType());
            }

        } else {
            return String.format(DYNAMIC_SHARE_URL, getId(), getDynamicType());
        }
    }

    /**
     * Gives a music link only for an own single-song post with a cover file. It uses getSong,
     * which returns null for a non-numeric belongId, and in that case the result is null.
     */
    @Override
    public String getShareMusicUrl() {
        //单曲动态
        if (getTrueType() == Dynamic.TYPE_SONG && !TextUtils.isEmpty(getFileName())) {

            Song song = getSong();
            return song != null ? song.getShareUrl() : null;
        }
        return null;
    }

    /**
     * Picks a share image by category, trying in order: cover fileName (for "gd", "zj" and "tw"
     * types), then the first image path, then bgImage, then the user photo. It returns null when
     * nothing fits or the category has no case, such as MV records, funding and ads.
     */
    @Override
    public String getShareBitmapUrl() {
        String imgPath = "";
        switch (getTrueType()) {
            // For a "tw" post the cover fileName wins outright. An empty path from a non-http
            // image URL falls through to bgImage and the photo.
            case TYPE_WORD: //图文动态
                if (getDynamicType() == Dynamic.DYNAMIC_TYPE_FORWARD) {
                    if (getForwardSrc() != null && getForwardSrc() != null && getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                } else if (!"gd".equals(getType()) && !"zj".equals(getType()) && !"tw".equals(getType())) {
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                } else {
                    String fileName = getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    }
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                }
                if (!TextUtils.isEmpty(imgPath)) return imgPath;
                if (!TextUtils.isEmpty(getBgImage())) {
                    return getBgImage();
                } else if (getUser() != null && !TextUtils.isEmpty(getUser().getPhoto())) {
                    return getUser().getPhoto();
                }
                break;
            // Own song posts have types "yc", "fc" or "bz", so the image chain starts from the
            // first image path rather than fileName.
            case TYPE_SONG://单曲动态
                if ("gd".equals(getType()) || "zj".equals(getType()) || "tw".equals(getType())) {
                    String fileName = getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    }
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                } else {
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                }
                if (!TextUtils.isEmpty(imgPath)) return imgPath;
                if (!TextUtils.isEmpty(getBgImage())) {
                    return getBgImage();
                } else if (getUser() != null && !TextUtils.isEmpty(getUser().getPhoto())) {

                    return getUser().getPhoto();
                }
                break;
            // List posts are "gd" or "zj", so the cover fileName is tried before the first image
            // and the bgImage and photo fallbacks.
            case TYPE_SONGLIST://歌单动态
                if (getDynamicType() == Dynamic.DYNAMIC_TYPE_FORWARD) {
                    if (getForwardSrc() != null && getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                } else if (!"gd".equals(getType()) && !"zj".equals(getType()) && !"tw".equals(getType())) {
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                } else {
                    String fileName = getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    }
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                }
                if (!TextUtils.isEmpty(imgPath)) return imgPath;
                if (!TextUtils.isEmpty(getBgImage())) {
                    return getBgImage();
                } else if (getUser() != null && !TextUtils.isEmpty(getUser().getPhoto())) {

                    return getUser().getPhoto();
                }
                break;
            // This category guarantees a non-null forwardSrc, so the bgImage and photo fallbacks
            // read from the source post rather than from the forwarder.
            case TYPE_FORWARD_WORD: //转发图文动态
                if (getDynamicType() == Dynamic.DYNAMIC_TYPE_FORWARD) {
                    if (getForwardSrc() != null && getForwardSrc() != null && getForwardSrc().getImages() != null && getForwardSrc().getImages().get(0) != null) {
                        imgPath = getForwardSrc().getImages().get(0).getPath();
                    }
                } else if (!"gd".equals(getType()) && !"zj".equals(getType()) && !"tw".equals(getType())) {
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                } else {
                    String fileName = getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    }
                    if (getImages() != null && getImages().get(0) != null) {
                        imgPath = getImages().get(0).getPath();
                    }
                }

                if (!TextUtils.isEmpty(imgPath)) return imgPath;
                if (!TextUtils.isEmpty(getForwardSrc().getBgImage())) {
                    return getForwardSrc().getBgImage();
                } else if (getForwardSrc().getUser() != null && !TextUtils.isEmpty(getForwardSrc().getUser().getPhoto())) {
                    return getForwardSrc().getUser().getPhoto();
                }
                break;
            // Uses the forwarder's photo, not the source post's artwork; the returned photo may
            // itself be empty.
            case TYPE_FORWARD_SONG: //转发单曲动态
                if (getUser() != null) {
                    return getUser().getPhoto();
                }
                break;
            // Images come from forwardSrc. When the source is itself a forward with its own
            // source, its first image is used; when the source is a "gd", "zj" or "tw" post, its
            // cover fileName comes first.
            case TYPE_FORWARD_SONGLIST: //转发歌单动态
                if (getForwardSrc().getDynamicType() == DYNAMIC_TYPE_FORWARD) {
                    if (getForwardSrc().getForwardSrc() != null && getForwardSrc().getImages() != null && getForwardSrc().getImages().get(0) != null) {
                        imgPath = getForwardSrc().getImages().get(0).getPath();
                    }
                } else if ("gd".equals(getForwardSrc().getType()) || "zj".equals(getForwardSrc().getType()) || "tw".equals(getForwardSrc().getType())) {

                    String fileName = getForwardSrc().getFileName();
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    } else if (getForwardSrc().getImages() != null && getForwardSrc().getImages().get(0) != null) {
                        imgPath = getForwardSrc().getImages().get(0).getPath();
                    }

                } else if (getForwardSrc().getImages() != null && getForwardSrc().getImages().get(0) != null) {
                    imgPath = getForwardSrc().getImages().get(0).getPath();
                }
                if (!TextUtils.isEmpty(imgPath)) return imgPath;
                if (!TextUtils.isEmpty(getForwardSrc().getBgImage())) {
                    return getForwardSrc().getBgImage();
                } else if (getForwardSrc().getUser() != null && !TextUtils.isEmpty(getForwardSrc().getUser().getPhoto())) {
                    return getForwardSrc().getUser().getPhoto();
                }
                break;
            // Video and vlog posts use their cover fileName and fall back to the poster's photo;
            // there is no image-list step.
            case TYPE_VIDEO: //mv
            case TYPE_VLOG_ITEM: //vlog
                if (!TextUtils.isEmpty(getFileName())) {
                    return getFileName();
                } else if (getUser() != null && !TextUtils.isEmpty(getUser().getPhoto())) {
                    return getUser().getPhoto();
                }
                break;
            // Same chain as plain video and vlog, read from forwardSrc; a null source gives null.
            case TYPE_FORWARD_VIDEO: //转发mv纯视频动态
            case TYPE_FORWARD_VLOG_ITEM: //转发Vlog动态
                if (getForwardSrc() != null) {
                    if (!TextUtils.isEmpty(getForwardSrc().getFileName())) {
                        return getForwardSrc().getFileName();
                    } else if (getForwardSrc().getUser() != null && !TextUtils.isEmpty(getForwardSrc().getUser().getPhoto())) {
                        return getForwardSrc().getUser().getPhoto();
                    }
                }
                break;
            default:
                return null;
        }
        return null;
    }

    @Override
    public String getShareContent() {

        // Concatenates caption, page URL and SHARE_CONTENT_SUFFIX with no separator added here.
        return getShareSubtitleTitle() + getShareWebpageUrl() + SHARE_CONTENT_SUFFIX;
    }

    @Override
    public String getShareTitle() {
        // The title includes the user's name only when a User is attached; otherwise it is a
        // generic label.
        if (getUser() != null) {
            return "分享【" + getUser().getName() + "】的动态";
        }
        return "分享动态";
    }

    @Override
    public String getShareSubtitleTitle() {
        String shareContent = "";
        // Forwarded categories caption from forwardSrc's content, run through RichTextParser, with
        // a prefix from setShareText. Own categories use this post's content and setTwShareText.
        // Deleted forwards, MV records, ads and unknown types give "". Example: an own "fc" post
        // with dynamicType 2 and parsed content "hello" gives "发布翻唱：hello".
        switch (getTrueType()) {
            case Dynamic.TYPE_FORWARD_WORD:
                //转发的文字
            case Dynamic.TYPE_FORWARD_SONG:
                //转发的单曲
            case Dynamic.TYPE_FORWARD_SONGLIST:
                //转发的歌单/专辑
            case TYPE_FORWARD_VIDEO:
                //转发的MV
            case TYPE_FORWARD_VLOG_ITEM:
                //转发vlog
            case TYPE_FORWARD_FUNDING_ITEM:
                //众筹转发
                String forwardName = RichTextParser.parseText(MyApplication.getContext(), getForwardSrc().getContent());
                // With text to follow, the builder is asked for the variant ending in "：" or "》-"
                // so the text can be appended directly; with no text, the standalone label is used
                // instead.
                if (!TextUtils.isEmpty(forwardName)) {
                    shareContent = setShareText(this, true);
                    shareContent += forwardName;
                } else {
                    shareContent = setShareText(this, false);
                }
                break;
            // Same pattern applied to the post's own content and type.
            case Dynamic.TYPE_WORD:
                //文字
            case Dynamic.TYPE_SONG:
                //单曲
            case Dynamic.TYPE_SONGLIST:
                //歌单/专辑
            case Dynamic.TYPE_VIDEO:
                //mv纯视频
            case Dynamic.TYPE_VLOG_ITEM:
                //vlog内容
            case TYPE_FUNDING_ITEM:
                //众筹
                String name = RichTextParser.parseText(MyApplication.getContext(), getContent());
                if (!TextUtils.isEmpty(name)) {
                    shareContent = setTwShareText(this, true) + name;
                } else {
                    shareContent = setTwShareText(this, false);
                }
                break;
        }

        return shareContent;
    }

    @Override
    public String getShareCopyContent() {

        return getShareTitle() + getShareWebpageUrl();
    }

    /**
     * Returns one code shared by each plain category and its forwarded counterpart, for example
     * both TYPE_SONG and TYPE_FORWARD_SONG give 107, and -1 for categories without a share code.
     */
    @Override
    public int getShareType() {
        switch (getTrueType()) {
            case Dynamic.TYPE_WORD:
                //图文动态
            case Dynamic.TYPE_FORWARD_WORD:
            case TYPE_VIDEO:
                //mv纯视频
            case TYPE_FORWARD_VIDEO:
                //转发的MV纯视频
                return 109;
            case Dynamic.TYPE_SONG:
            case Dynamic.TYPE_FORWARD_SONG:
                return 107;
            case TYPE_SONGLIST:
                //歌单动态
            case TYPE_FORWARD_SONGLIST:
                //转发歌单动态
                return 108;
            case TYPE_VIDEO_RECORD:
            case TYPE_FORWARD_VIDEO_RECORD:
                //转发的MV记录
                return 116;
            case TYPE_VLOG_ITEM:
            case TYPE_FORWARD_VLOG_ITEM:
                return 125;
            case TYPE_FUNDING_ITEM:
            case TYPE_FORWARD_FUNDING_ITEM:
                return 126;
            default:
                return -1;
        }
    }

    /**
     * Returns 5 only for an own single-song post with a cover file whose dynamicType is not 16;
     * every other post gets 4.
     */
    @Override
    public int getInShareType() {
        if (getTrueType() == Dynamic.TYPE_SONG && !TextUtils.isEmpty(getFileName())) {
            if (getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                return 4;
            }
            return 5;
        }
        return 4;
    }

    /**
     * 转发的标题
     */
    public String setShareText(Dynamic dy, boolean isForwardContent) {
        // Builds a caption prefix from dy.getForwardSrc()'s type and dynamicType, so forwardSrc
        // must be non-null; getShareSubtitleTitle calls it only for forwarded categories, which
        // guarantee that. With isForwardContent true the result ends in "：" or "》-", ready for
        // text to be appended. Existing 《 and 》 are stripped from names so they are not doubled;
        // for example a source "video" named "《Song》" with dynamicType 7 gives "发布视频《Song》-". The
        // literal 16 equals DYNAMIC_TYPE_MULTIPLY.
        String text = "";
        if (isForwardContent) {
            if (TYPE_FC.equals(dy.getForwardSrc().getType()) || TYPE_YC.equals(dy.getForwardSrc().getType()) || TYPE_BZ.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc().getDynamicType() == DYNAMIC_TYPE_MULTIPLY) {
                    return "分享单曲：";
                } else {
                    String zf = "";
                    if (TYPE_FC.equals(dy.getForwardSrc().getType())) {
                        zf = "翻唱";
                    } else if (TYPE_YC.equals(dy.getForwardSrc().getType())) {
                        zf = "原创";
                    } else if (TYPE_BZ.equals(dy.getForwardSrc().getType())) {
                        zf = "伴奏";
                    }
                    text = "发布" + zf + "：";
                    return text;
                }
            } else if (TYPE_TW.equals(dy.getForwardSrc().getType())) {
                // The image label appears only when the source has an image list; without one the
                // prefix is empty.
                if (dy.getForwardSrc() != null && dy.getForwardSrc().getImages() != null && dy.getForwardSrc().getImages().get(0) != null) {
                    text = "分享图片：";
                } else {
                    return "";
                }
                return text;
            } else if (TYPE_MV.equals(dy.getForwardSrc().getType())) {
                // A shared (16) video source adds no prefix before the text, while a published one
                // names the video.
                if (16 == (dy.getForwardSrc().getDynamicType())) {
                    return "";
                } else {
                    text = "发布视频《" + dy.getForwardSrc().getDynamicName().replace("《", "").replace("》", "") + "》-";
                    return text;
                }
            } else if (TYPE_VLOG.equals(dy.getForwardSrc().getType())) {
                if (16 == (dy.getForwardSrc().getDynamicType())) {
                    return "";
                } else {
                    text = "发布Vlog视频《" + dy.getForwardSrc().getDynamicName().replace("《", "").replace("》", "") + "》-";
                    return text;
                }
            } else if (TYPE_ZJ.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc().getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享专辑：";
                }
                return "创建专辑：";
            } else if (TYPE_GD.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc().getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享歌单：";
                }
                return "创建歌单：";
            } else if (TYPE_FUNDING.equals(dy.getForwardSrc().getType())) {
                // A shared funding source gives no prefix; otherwise the funding name is inserted
                // as it stands.
                return dy.getForwardSrc().getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY ? "" : "发布众筹《" + dy.getForwardSrc().getDynamicName() + "》-";
            }
        } else {
            // Standalone labels for when there is no caption text: the same type rules without the
            // trailing "：" or "-", and shared video, vlog and funding sources now get a "分享" label
            // instead of nothing.
            if (TYPE_FC.equals(dy.getForwardSrc().getType()) || TYPE_YC.equals(dy.getForwardSrc().getType()) || TYPE_BZ.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc().getDynamicType() == DYNAMIC_TYPE_MULTIPLY) {
                    return "分享单曲";
                } else {
                    String zf = "";
                    if (TYPE_FC.equals(dy.getForwardSrc().getType())) {
                        zf = "翻唱";
                    } else if (TYPE_YC.equals(dy.getForwardSrc().getType())) {
                        zf = "原创";
                    } else if (TYPE_BZ.equals(dy.getForwardSrc().getType())) {
                        zf = "伴奏";
                    }
                    text = "发布" + zf;
                    return text;
                }
            } else if (TYPE_TW.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc() != null && dy.getForwardSrc().getImages() != null && dy.getForwardSrc().getImages().get(0) != null) {
                    text = "分享图片";
                } else {
                    return "";
                }
                return text;
            } else if (TYPE_MV.equals(dy.getForwardSrc().getType())) {
                text = dy.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (16 == (dy.getForwardSrc().getDynamicType())) {
                    return "分享视频《" + text + "》";
                } else {
                    return "发布视频《" + text + "》";
                }
            } else if (TYPE_VLOG.equals(dy
                    .getForwardSrc().getType())) {
                text = dy.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (16 == (dy.getForwardSrc().getDynamicType())) {
                    return "分享Vlog视频《" + text + "》";
                } else {
                    return "发布Vlog视频《" + text + "》";
                }
            } else if (TYPE_FUNDING.equals(dy
                    .getForwardSrc().getType())) {
                text = dy.getForwardSrc().getDynamicName().replace("《", "").replace("》", "");
                if (16 == (dy.getForwardSrc().getDynamicType())) {
                    return "分享众筹《" + text + "》";
                } else {
                    return "发布众筹《" + text + "》";

                }
            } else if (TYPE_ZJ.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc().getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享专辑";
                }
                return "创建专辑";
            } else if (TYPE_GD.equals(dy.getForwardSrc().getType())) {
                if (dy.getForwardSrc().getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享歌单";
                }
                return "创建歌单";
            }
        }
        // Reached for source types with no case above, such as "videos" or an unknown string.
        return "";
    }

    /**
     * Applies the same label rules as setShareText to dy itself instead of its forwardSrc, for a
     * post's own content. It also ends with "：" or "》-" when isForwardContent is true and gives
     * standalone labels when it is false.
     */
    public String setTwShareText(Dynamic dy, boolean isForwardContent) {
        String text = "";
        if (isForwardContent) {
            if (TYPE_FC.equals(dy.getType()) || TYPE_YC.equals(dy.getType()) || TYPE_BZ.equals(dy.getType())) {
                if (dy.getDynamicType() == DYNAMIC_TYPE_MULTIPLY) {
                    return "分享单曲：";
                } else {
                    String zf = "";
                    if (TYPE_FC.equals(dy.getType())) {
                        zf = "翻唱";
                    } else if (TYPE_YC.equals(dy.getType())) {
                        zf = "原创";
                    } else if (TYPE_BZ.equals(dy.getType())) {
                        zf = "伴奏";
                    }
                    text = "发布" + zf + "：";
                    return text;
                }
            } else if (TYPE_TW.equals(dy.getType())) {
                // "分享图片" needs a non-null image list; otherwise the prefix is empty.
                if (dy.getImages() != null && dy.getImages().get(0) != null) {
                    text = "分享图片：";
                } else {
                    return "";
                }
                return text;
            } else if (TYPE_MV.equals(dy.getType())) {
                if (Dynamic.DYNAMIC_TYPE_MULTIPLY == (dy.getDynamicType())) {
                    return "";
                } else {
                    // Brackets already in the name are stripped before wrapping, for example "《A》"
                    // becomes "发布视频《A》-".
                    return "发布视频《" + dy.getDynamicName().replace("《", "").replace("》", "") + "》-";

                }
            } else if (TYPE_VLOG.equals(dy.getType())) {
                if (Dynamic.DYNAMIC_TYPE_MULTIPLY == (dy.getDynamicType())) {
                    return "";
                } else {
                    return "发布VLog视频《" + dy.getDynamicName().replace("《", "").replace("》", "") + "》-";
                }
            } else if (TYPE_FUNDING.equals(dy.getType())) {
                if (Dynamic.DYNAMIC_TYPE_MULTIPLY == (dy.getDynamicType())) {
                    return "";
                } else {
                    return "发布众筹《" + dy.getDynamicName().replace("《", "").replace("》", "") + "》-";
                }
            } else if (TYPE_ZJ.equals(dy.getType())) {
                if (dy.getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享专辑：";
                }
                return "创建专辑：";
            } else if (TYPE_GD.equals(dy.getType())) {
                if (dy.getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享歌单：";
                }
                return "创建歌单：";
            }
        } else {
            // Standalone labels for own posts without caption text, mirroring the forwarded
            // branch.
            if (TYPE_FC.equals(dy.getType()) || TYPE_YC.equals(dy.getType()) || TYPE_BZ.equals(dy.getType())) {
                if (dy.getDynamicType() == DYNAMIC_TYPE_MULTIPLY) {
                    return "分享单曲";
                } else {
                    String zf = "";
                    if (TYPE_FC.equals(dy.getType())) {
                        zf = "翻唱";
                    } else if (TYPE_YC.equals(dy.getType())) {
                        zf = "原创";
                    } else if (TYPE_BZ.equals(dy.getType())) {
                        zf = "伴奏";
                    }
                    text = "发布" + zf;
                    return text;
                }
            } else if (TYPE_TW.equals(dy.getType())) {
                if (dy.getImages() != null && dy.getImages().get(0) != null) {
                    text = "分享图片";
                } else {
                    return "";
                }
                return text;
            } else if (TYPE_MV.equals(dy.getType())) {
                // The stripped name is used for both the shared (16) and published labels.
                text = dy.getDynamicName().replace("《", "").replace("》", "");
                if (Dynamic.DYNAMIC_TYPE_MULTIPLY == (dy.getDynamicType())) {
                    return "分享视频《" + text + "》";
                } else {
                    return "发布视频《" + text + "》";
                }
            } else if (TYPE_VLOG.equals(dy.getType())) {
                text = dy.getDynamicName().replace("《", "").replace("》", "");
                if (Dynamic.DYNAMIC_TYPE_MULTIPLY == (dy.getDynamicType())) {
                    return "分享Vlog视频《" + text + "》";
                } else {
                    return "发布Vlog视频《" + text + "》";
                }
            } else if (TYPE_FUNDING.equals(dy.getType())) {
                text = dy.getDynamicName().replace("《", "").replace("》", "");
                if (Dynamic.DYNAMIC_TYPE_MULTIPLY == (dy.getDynamicType())) {
                    return "分享众筹《" + text + "》";
                } else {
                    return "发布众筹《" + text + "》";
                }
            } else if (TYPE_ZJ.equals(dy.getType())) {
                if (dy.getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享专辑";
                }
                return "创建专辑";
            } else if (TYPE_GD.equals(dy.getType())) {
                if (dy.getDynamicType() == Dynamic.DYNAMIC_TYPE_MULTIPLY) {
                    return "分享歌单";
                }
                return "创建歌单";
            }
        }
        // Types without a case above, such as "videos" or an unknown string, get an empty prefix.
        return "";
    }

    /**
     * One image of a post. Width and height stay at 400 unless fromJson parses a "w*h" size, and
     * fromJson stores "" as the path when the URL has no http or https scheme.
     */
    public static class DynamicImage implements Serializable {
        private int w = 400;
        private int h = 400;
        private String path;


        public DynamicImage() {
        }

        /**
         * Sets only the path and keeps the 400 by 400 defaults.
         */
        public DynamicImage(String path) {
            this.path = path;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
