/*
 * Describes one video for playback, sharing and play reporting, and can move between Android
 * components as a Parcel or be serialized. Instances are filled by fromJson through GsonUtil, by
 * the Dynamic constructor from a feed item, or by setters. Two instances are equal exactly when
 * their ids match. The Parcel constructor reads fields in the same order writeToParcel writes
 * them. The share getters mirror those of VideoRecordDetailEntity, and the getIMV methods turn id,
 * duration, title and the autoPlayed flag into strings for the player's report.
 */
package com.dalvotix.client.videorecord.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.coolshot.maven.mv.entity.PortUser;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.INeedPlay;
import com.dalvotix.client.mv.ui.custom_view.SingBaseJZVideoPlayerStandard;
import com.dalvotix.client.util.GsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoRecordEntity implements Parcelable, ShareContent, INeedPlay, SingBaseJZVideoPlayerStandard.MvReportInfo,Serializable {

    /**
     * The JSON mapper fills this field from the "user" key. It is also the first value written to
     * and read from a Parcel.
     */
    @SerializedName("user")
    private PortUser user;
    private int isLike;
    private int isCollect;

    private int id;
    private String title;
    private String intro;
    private long duration;
    private String cover_url;
    private String file_ext;
    private String hash;
    private String size;
    private String resolution_x;//:（String）分辨率-横
    private String resolution_y;//:（String）分辨率-竖
    private String bitrate;// :（String）最大码率
    private String play;//：（String）播放次数
    private int like;//：（int）喜欢次数
    private int comment;//：（int）评论次数
    private int collect;//：（int）收藏数
    private int download;//：（int）下载次数
    private int popularity;//：（int）热度
    private int share;//：（int）分享数
    private int screen_type;
    private int topic_id;
    private String topic_name;
    private int shoottogether;


    /**
     * The no-argument constructor gives the JSON mapper, and
     * VideoRecordDetailEntity.toVideoRecordEntity, an empty instance to fill.
     */
    public VideoRecordEntity() {
    }

    /**
     * Copies only the fields a Dynamic can supply, and the rest keep their defaults: user null,
     * and isLike and isCollect 0.
     */
    public VideoRecordEntity(Dynamic from) {
        screen_type = from.getScreenType();
        // getBelongId must hold a decimal integer string. For example, "42" gives id 42, while a
        // value like "" or "abc" throws NumberFormatException.
        id = Integer.parseInt(from.getBelongId());
        // The Dynamic's file name is used as the cover URL.
        cover_url = from.getFileName();
        title = from.getDynamicName();
        // The play count arrives as a number and is stored as its decimal string, so 1500 becomes
        // "1500".
        play = String.valueOf(from.getPlay());
        share = from.getShares();
        comment = from.getComments();
        duration = from.getDuration();
    }

    /**
     * obj must be non-null. Any failure, including a parse error or a null obj, is printed and
     * turned into a null return, so callers must check for null.
     */
    public static VideoRecordEntity fromJson(JSONObject obj) {
        try {
            VideoRecordEntity entity = GsonUtil.getInstall().fromJson(obj.toString(), VideoRecordEntity.class);
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public int getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(int screen_type) {
        this.screen_type = screen_type;
    }

    public PortUser getUser() {
        return user;
    }

    public void setUser(PortUser user) {
        this.user = user;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getResolution_x() {
        return resolution_x;
    }

    public void setResolution_x(String resolution_x) {
        this.resolution_x = resolution_x;
    }

    public String getResolution_y() {
        return resolution_y;
    }

    public void setResolution_y(String resolution_y) {
        this.resolution_y = resolution_y;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getShoottogether() {
        return shoottogether;
    }

    public void setShoottogether(int shoottogether) {
        this.shoottogether = shoottogether;
    }

    /**
     * Identity rests on id alone, so two objects with the same id but different titles or counts
     * are equal. This lets a collection find an entity by building one with just the id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than using instanceof, so a subclass instance is never equal
        // to a plain VideoRecordEntity.
        if (o == null || getClass() != o.getClass()) return false;

        VideoRecordEntity that = (VideoRecordEntity) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, which keeps hashCode consistent with equals. For example, ids 42 and
        // 42 hash alike.
        return id;
    }

    @Override
    public String getShareWebpageUrl() {
        // The format and shareAppName come from an implemented interface, and the id fills the
        // format's single placeholder.
        return String.format(shareWebpageUrlFormat, getId());
    }

    @Override
    public String getShareBitmapUrl() {
        return getCover_url();
    }

    @Override
    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareContent() {
        // Uses the same text pattern as VideoRecordDetailEntity. The placeholders are filled with
        // title, the share URL and the app name, in that order.
        return String.format("分享视频：%s  %s  (查看更多视频， 尽在5sing音乐：%s )"
                , getTitle(), getShareWebpageUrl(), shareAppName);
    }

    @Override
    public String getShareTitle() {
        return String.format("视频：%s", getTitle());
    }

    @Override
    public String getShareSubtitleTitle() {
        // Reads the user's NN field. When user is null, the literal "TA" is used instead, and
        // getShareCopyContent repeats that fallback.
        return getUser() != null ? getUser().NN : "TA";
    }

    @Override
    public String getShareCopyContent() {
        return String.format("分享 %s 的视频  %s （ 更多好视频， 尽在5sing音乐:%s ）"
                , getUser() != null ? getUser().NN : "TA", getShareWebpageUrl(), shareAppName);
    }

    @Override
    public int getInShareType() {
        return 6;
    }

    @Override
    public int getShareType() {
        return 115;
    }

    @Override
    public String getVideoTypeName() {
        // A fixed label that getVideoTypeName returns for every instance.
        return "视频";
    }

    @Override
    public boolean needPlay() {
        // Always returns true, so every instance is treated as playable.
        return true;
    }

    /**
     * The Parcelable contract needs this static CREATOR to rebuild instances. It delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<VideoRecordEntity> CREATOR = new Creator<VideoRecordEntity>() {
        @Override
        public VideoRecordEntity createFromParcel(Parcel in) {
            return new VideoRecordEntity(in);
        }

        @Override
        public VideoRecordEntity[] newArray(int size) {
            // Returns an array of the requested length with every slot null. The framework fills
            // the slots afterwards.
            return new VideoRecordEntity[size];
        }
    };

    /**
     * Each read must match the type and position of the write in writeToParcel. Adding a field to
     * one side only shifts every later value and corrupts the object.
     */
    protected VideoRecordEntity(Parcel in) {
        // The class loader from PortUser is passed so the nested Parcelable can be instantiated. A
        // null user written earlier reads back as null.
        user = in.readParcelable(PortUser.class.getClassLoader());
        isLike = in.readInt();
        isCollect = in.readInt();
        id = in.readInt();
        title = in.readString();
        intro = in.readString();
        duration = in.readLong();
        cover_url = in.readString();
        file_ext = in.readString();
        hash = in.readString();
        size = in.readString();
        resolution_x = in.readString();
        resolution_y = in.readString();
        bitrate = in.readString();
        play = in.readString();
        like = in.readInt();
        comment = in.readInt();
        collect = in.readInt();
        download = in.readInt();
        popularity = in.readInt();
        share = in.readInt();
        screen_type = in.readInt();
        topic_id = in.readInt();
        topic_name = in.readString();
        shoottogether = in.readInt();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them. autoPlayed is not
     * written, so an unparcelled copy has autoPlayed true through its field initializer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(isLike);
        dest.writeInt(isCollect);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeLong(duration);
        dest.writeString(cover_url);
        dest.writeString(file_ext);
        dest.writeString(hash);
        dest.writeString(size);
        dest.writeString(resolution_x);
        dest.writeString(resolution_y);
        dest.writeString(bitrate);
        dest.writeString(play);
        dest.writeInt(like);
        dest.writeInt(comment);
        dest.writeInt(collect);
        dest.writeInt(download);
        dest.writeInt(popularity);
        dest.writeInt(share);
        dest.writeInt(screen_type);
        dest.writeInt(topic_id);
        dest.writeString(topic_name);
        dest.writeInt(shoottogether);
    }

    @Override
    public String getIMVId() {
        // The id becomes its decimal string, so 42 becomes "42".
        return String.valueOf(id);
    }

    /**
     * Starts as true and changes only through setAutoPlayed. It selects the label that getIMVType
     * returns.
     */
    private boolean autoPlayed = true;

    public void setAutoPlayed(boolean autoPlayed) {
        this.autoPlayed = autoPlayed;
    }

    @Override
    public String getIMVType() {
        // Returns one fixed label while autoPlayed is true, and the other once
        // setAutoPlayed(false) has been called.
        return autoPlayed ? "自动" : "手动";
    }

    @Override
    public String getIMVDuratin() {
        // The duration is passed through as its decimal string, in whatever unit it was stored, so
        // 15000 becomes "15000".
        return String.valueOf(duration);
    }

    @Override
    public String getIMVName() {
        return title;
    }
}
