/*
 * Data holder for one vlog video, with counters, status fields, owner, linked song and topics,
 * each behind a plain getter and setter. It also implements ShareContent, building share titles,
 * texts and links from the title, the owner name and pid. It builds a play URL that carries a
 * login sign when the logged-in user owns the video. Equality and hash code depend on pid alone,
 * so instances with the same pid count as one video in sets and maps. The nested SongInfoBean and
 * TopicInfoBean hold the song and topic data.
 */
package com.dalvotix.client.vlog;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.myhome.UserApi;

import java.util.ArrayList;

/**
 * @Description Vlog
 */
public class VlogEntity implements ShareContent, SerializableMarker {
    /**
     * Video id, the only field used by equals, hashCode, the play URL and the share link.
     */
    private int pid;
    private int song_type;
    private int is_collect;
    private int create_time;
    private int comments;
    private int duration;
    private int collects;
    private int is_transcoding;
    private String PENDING;
    private String size;
    private int public_status;
    private int user_id;
    private int is_like;
    private String title;
    private int shares;
    private String notify_user_ids;
    /**
     * Owner of the video; it may be null, and the share texts then fall back to "TA".
     */
    private User user_info;
    private String intro;
    private int clicks;
    private int status;
    private int downloads;
    private int kind;
    private String cover_url;
    private String remark;
    private SongInfoBean song_info;
    private int song_id;
    private String tag;
    private String video_hash;
    private String PASS_ON;
    private String PASSS_OFF;
    /**
     * Stays null until set, and the getter returns the stored list itself.
     */
    private ArrayList<TopicInfoBean> topic_info;
    private int likes;

    public VlogEntity() {
    }

    /**
     * Every other field keeps its default of zero or null, so getUser returns null and the share
     * texts use "TA" and a null title.
     */
    public VlogEntity(int pid, String cover_url) {
        this.pid = pid;
        this.cover_url = cover_url;
    }

    public VlogEntity(int pid) {
        this.pid = pid;
    }

    /**
     * For pid 42 the result is buildMvPlayUrl("42") followed by &kind=1. &sign=... is added only
     * when a user is attached, a login is active and the user ids match; otherwise the unsigned
     * URL is returned.
     */
    public String getPlayUrl() {
        String url = getPlayUrl(String.valueOf(pid));
        // the logged-in owner of the video gets a signed url
        return getUser() != null && MyApplication.getInstance().isLogin && UserApi.getUserId() == getUser().getId()
                ? url + "&sign=" + UserApi.getLoginSign(MyApplication.getContext()) : url;
    }

    /**
     * Static form for when only the pid string is known: it appends &kind=1 to the NotchUtils URL
     * and never adds a sign.
     */
    public static String getPlayUrl(String pid) {
        String url = NotchUtils.buildMvPlayUrl(pid) + "&kind=1";
        return url;
    }


    @Override
    public String getShareWebpageUrl() {
        // Formats the pid into VIDEO_SHARE_URL, so the link depends on pid alone.
        return String.format(VIDEO_SHARE_URL, getPid());
    }

    @Override
    public String getShareBitmapUrl() {
        return getCover_url();
    }

    @Override
    public String getShareContent() {
        // The three slots take the title, the share webpage URL and SHARE_APP_URL in that order. A
        // null title is printed as the word null by String.format.
        return String.format("分享视频：%s  %s  (查看更多视频，" + " 尽在5sing音乐：%s )", getTitle(), getShareWebpageUrl(), SHARE_APP_URL);
    }

    @Override
    public String getShareTitle() {
        return String.format("视频：%s", getTitle());
    }

    @Override
    public String getShareSubtitleTitle() {
        // Uses the owner's name, or "TA" when no user is attached.
        return getUser() != null ? getUser().getName() : "TA";
    }

    @Override
    public String getShareCopyContent() {
        // Uses the same fallback as the subtitle. The concatenated format string has three slots:
        // owner name or TA, the webpage URL, then SHARE_APP_URL.
        return String.format("分享 %s 的视频  %s （" + " 更多好视频，" + " 尽在5sing" + "音乐：" + "%s ）",
                getUser() != null ? getUser().getName() : "TA", getShareWebpageUrl(), SHARE_APP_URL);
    }

    @Override
    public int getShareType() {
        // Fixed code, the same for every instance whatever its fields hold.
        return 124;
    }

    @Override
    public int getInShareType() {
        // Fixed code, independent of the instance's fields.
        return 6;
    }

    @Override
    public String getShareMusicUrl() {
        return "";
    }

    /**
     * Returns the same user_info object as getUser_info.
     */
    public User getUser() {
        return user_info;
    }

    public ArrayList<TopicInfoBean> getTopic_info() {
        return topic_info;
    }

    public void setTopic_info(ArrayList<TopicInfoBean> topic_info) {
        this.topic_info = topic_info;
    }

    public String getPASSS_OFF() {
        return PASSS_OFF;
    }

    public void setPASSS_OFF(String PASSS_OFF) {
        this.PASSS_OFF = PASSS_OFF;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getSong_type() {
        return song_type;
    }

    public void setSong_type(int song_type) {
        this.song_type = song_type;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCollects() {
        return collects;
    }

    public void setCollects(int collects) {
        this.collects = collects;
    }

    public int getIs_transcoding() {
        return is_transcoding;
    }

    public void setIs_transcoding(int is_transcoding) {
        this.is_transcoding = is_transcoding;
    }

    public String getPENDING() {
        return PENDING;
    }

    public void setPENDING(String PENDING) {
        this.PENDING = PENDING;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getPublic_status() {
        return public_status;
    }

    public void setPublic_status(int public_status) {
        this.public_status = public_status;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getNotify_user_ids() {
        return notify_user_ids;
    }

    public void setNotify_user_ids(String notify_user_ids) {
        this.notify_user_ids = notify_user_ids;
    }

    public User getUser_info() {
        return user_info;
    }

    public void setUser_info(User user_info) {
        this.user_info = user_info;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SongInfoBean getSong_info() {
        return song_info;
    }

    public void setSong_info(SongInfoBean song_info) {
        this.song_info = song_info;
    }

    public int getSong_id() {
        return song_id;
    }

    public void setSong_id(int song_id) {
        this.song_id = song_id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVideo_hash() {
        return video_hash;
    }

    public void setVideo_hash(String video_hash) {
        this.video_hash = video_hash;
    }

    public String getPASS_ON() {
        return PASS_ON;
    }

    public void setPASS_ON(String PASS_ON) {
        this.PASS_ON = PASS_ON;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    /**
     * Song linked to the vlog. Its fields keep their capitalised names, and most setters can
     * assign the bare field name because their parameters start in lower case.
     */
    public static class SongInfoBean implements SerializableMarker {
        private int Status;
        private String DigitalAlbumName;
        private int SongKind;
        private int DigitalAlbumID;
        private String Memo;
        private int SupportCards;
        private int SupportCardsRank;
        /**
         * Plain stored flag read by isIsNull; nothing in this class derives it from the other
         * fields.
         */
        private boolean IsNull;
        /**
         * The field has the same name as its type. In setUser the bare name User on the left
         * resolves to the field, since Java prefers a variable over a type in an expression.
         */
        private User User;
        private boolean IsMainSong;
        private int ID;
        private String SongName;

        public int getStatus() {
            return Status;
        }

        public void setStatus(int status) {
            Status = status;
        }

        public String getDigitalAlbumName() {
            return DigitalAlbumName;
        }

        public void setDigitalAlbumName(String digitalAlbumName) {
            DigitalAlbumName = digitalAlbumName;
        }

        public int getSongKind() {
            return SongKind;
        }

        public void setSongKind(int songKind) {
            SongKind = songKind;
        }

        public int getDigitalAlbumID() {
            return DigitalAlbumID;
        }

        public void setDigitalAlbumID(int digitalAlbumID) {
            DigitalAlbumID = digitalAlbumID;
        }

        public String getMemo() {
            return Memo;
        }

        public void setMemo(String memo) {
            Memo = memo;
        }

        public int getSupportCards() {
            return SupportCards;
        }

        public void setSupportCards(int supportCards) {
            SupportCards = supportCards;
        }

        public int getSupportCardsRank() {
            return SupportCardsRank;
        }

        public void setSupportCardsRank(int supportCardsRank) {
            SupportCardsRank = supportCardsRank;
        }

        public boolean isIsNull() {
            return IsNull;
        }

        public void setIsNull(boolean isNull) {
            IsNull = isNull;
        }

        public User getUser() {
            return User;
        }

        public void setUser(User user) {
            User = user;
        }

        public boolean isIsMainSong() {
            return IsMainSong;
        }

        public void setIsMainSong(boolean isMainSong) {
            IsMainSong = isMainSong;
        }

        public int getID() {
            return ID;
        }

        /**
         * The parameter has the same name as the field, so this. is required; without it the
         * assignment would only overwrite the parameter.
         */
        public void setID(int ID) {
            this.ID = ID;
        }

        public String getSongName() {
            return SongName;
        }

        public void setSongName(String songName) {
            SongName = songName;
        }
    }

    /**
     * Topic reference whose id is held as a String, not a number.
     */
    public static class TopicInfoBean implements SerializableMarker {
        private String topic_id;
        private String topic_name;

        public String getTopic_id() {
            return topic_id;
        }

        public void setTopic_id(String topic_id) {
            this.topic_id = topic_id;
        }

        public String getTopic_name() {
            return topic_name;
        }

        public void setTopic_name(String topic_name) {
            this.topic_name = topic_name;
        }
    }

    @Override
    public boolean equals(Object o) {
        // The same reference short-cuts to true. Null, and any object of another runtime class
        // including a subclass, is unequal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VlogEntity that = (VlogEntity) o;
        // Only pid is compared, so an entity with pid 5 and title A equals one with pid 5 and no
        // title.
        return pid == that.pid;
    }

    @Override
    public int hashCode() {
        // Returns pid itself, keeping hashCode consistent with equals; pid 5 hashes to 5.
        return pid;
    }
}
