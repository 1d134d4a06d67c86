/*
 * Holds one MV record in three roles: it moves between Android components as a Parcelable, feeds
 * the share flow as ShareContent, and gives the video player the fields its play reports need
 * through MvReportInfo. Counts, sizes and times are strings, while status, the like and collect
 * flags, and type are ints. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Neither the musician object nor the autoPlayed flag is parceled, so a
 * copy rebuilt from a parcel has a null user, keeps only the name in user_name, and has autoPlayed
 * set to false.
 */
package com.dalvotix.client.mv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.mv.ui.custom_view.SingBaseJZVideoPlayerStandard;
import com.dalvotix.client.util.StringUtil;

public class MVDetailEntity implements Parcelable,ShareContent,SingBaseJZVideoPlayerStandard.MvReportInfo {

    /**
     * Creator that Parcelable requires: createFromParcel delegates to the Parcel constructor, and
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<MVDetailEntity> CREATOR = new Creator<MVDetailEntity>() {
        @Override
        public MVDetailEntity createFromParcel(Parcel in) {
            return new MVDetailEntity(in);
        }

        @Override
        public MVDetailEntity[] newArray(int size) {
            return new MVDetailEntity[size];
        }
    };

    private String id;
    private String title;
    private String intro;
    private String source;
    private String kind;
    private String duration;
    private String cover_url;
    private String file_ext;
    private String hash;
    private String size;
    private String resolution_x;
    private String resolution_y;
    private String bitrate;
    private String play;
    private String like;
    private String comment;
    private String collect;
    private String share;
    private String download;
    private String popularity;
    private int status;
    private String user_id;
    private String song_type;
    private String song_id;
    private String create_time;
    /**
     * Unlike the like and collect count strings, these two flags are ints and are parceled with
     * readInt and writeInt.
     */
    private int isLike;
    private int isCollect;
    private CheeringMusician user;
    private String style;
    private String language;
    private String RecommandTime;
    private int type;
    /**
     * Holds the name used when user is null. writeToParcel also writes the musician's name into
     * this slot, so the name survives a parcel round trip.
     */
    private String user_name;


    public MVDetailEntity() {
    }

    /**
     * Reads in the order writeToParcel writes: 20 strings, status as an int, four strings, two
     * ints, three strings, type as an int, and a final string. Adding or moving a field on one
     * side only shifts every later read and corrupts the rebuilt object.
     */
    protected MVDetailEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        intro = in.readString();
        source = in.readString();
        kind = in.readString();
        duration = in.readString();
        cover_url = in.readString();
        file_ext = in.readString();
        hash = in.readString();
        size = in.readString();
        resolution_x = in.readString();
        resolution_y = in.readString();
        bitrate = in.readString();
        play = in.readString();
        like = in.readString();
        comment = in.readString();
        collect = in.readString();
        share = in.readString();
        download = in.readString();
        popularity = in.readString();
        status = in.readInt();
        user_id = in.readString();
        song_type = in.readString();
        song_id = in.readString();
        create_time = in.readString();
        isLike = in.readInt();
        isCollect = in.readInt();
        style = in.readString();
        language = in.readString();
        RecommandTime = in.readString();
        // The last string read receives whichever name writeToParcel chose: the musician's name or
        // the stored user_name.
        type=in.readInt();
        user_name=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeString(source);
        dest.writeString(kind);
        dest.writeString(duration);
        dest.writeString(cover_url);
        dest.writeString(file_ext);
        dest.writeString(hash);
        dest.writeString(size);
        dest.writeString(resolution_x);
        dest.writeString(resolution_y);
        dest.writeString(bitrate);
        dest.writeString(play);
        dest.writeString(like);
        dest.writeString(comment);
        dest.writeString(collect);
        dest.writeString(share);
        dest.writeString(download);
        dest.writeString(popularity);
        dest.writeInt(status);
        dest.writeString(user_id);
        dest.writeString(song_type);
        dest.writeString(song_id);
        dest.writeString(create_time);
        dest.writeInt(isLike);
        dest.writeInt(isCollect);
        dest.writeString(style);
        dest.writeString(language);
        dest.writeString(RecommandTime);
        dest.writeInt(type);
        // the user is not restored from a parcel, so fall back to the stored name
        dest.writeString(user != null ? user.getName() : user_name);

    }

    public String getRecommandTime() {
        return RecommandTime;
    }

    public void setRecommandTime(String recommandTime) {
        RecommandTime = recommandTime;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        // Passes the stored title through StringUtil.changeSign. The share texts built from
        // getTitle therefore use the converted text, while getIMVName returns the raw field.
        return StringUtil.changeSign(title);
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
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

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getPopularity() {
        return popularity;
    }

    public void setPopularity(String popularity) {
        this.popularity = popularity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getSong_type() {
        return song_type;
    }

    public void setSong_type(String song_type) {
        this.song_type = song_type;
    }

    public String getSong_id() {
        return song_id;
    }

    public void setSong_id(String song_id) {
        this.song_id = song_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public CheeringMusician getUser() {
        return user;
    }

    public void setUser(CheeringMusician user) {
        this.user = user;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getShareType() {
        // Returns the same value for every MV, whatever its fields hold.
        return 111;
    }

    @Override
    public String getShareContent() {
        // Combines the converted title, this MV's page URL from getShareWebpageUrl, and
        // SHARE_HOME_URL. That constant is not declared in this class, so it comes from an
        // implemented interface. For example, a title of Rain gives a message naming Rain, then
        // this id's page URL, then the home link.
        return String.format("分享视频：%s  %s  (查看更多视频， 尽在Lyrebird：%s )", getTitle(), getShareWebpageUrl(), SHARE_HOME_URL);
    }

    @Override
    public String getShareTitle() {
        return String.format("视频：%s", getTitle());
    }

    @Override
    public String getShareSubtitleTitle() {
        // Falls back to the literal TA when no musician is attached. After a parcel round trip
        // that is the case even when user_name is set, since this reads only user.
        return getUser() != null ? getUser().getName() : "TA";
    }

    @Override
    public String getShareCopyContent() {
        // Uses the same musician-or-TA fallback as getShareSubtitleTitle and appends this MV's
        // page URL.
        return String.format("分享 %s 的视频  %s ", getUser() != null ? getUser().getName() : "TA",  getShareWebpageUrl());
    }

    @Override
    public String getShareWebpageUrl() {
        // Fills this MV's id into SHARE_MV_URL_FORMAT, another format constant inherited from an
        // implemented interface, so the link depends only on id.
        return String.format(SHARE_MV_URL_FORMAT, getId());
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
    public int getInShareType() {
        return 6;
    }

    /**
     * Not parceled, so it is false on every new or unparceled instance until setAutoPlayed changes
     * it.
     */
    private boolean autoPlayed = false;
    @Override
    public String getIMVId() {
        return id;
    }

    public void setAutoPlayed(boolean autoPlayed){
        this.autoPlayed = autoPlayed;
    }

    @Override
    public String getIMVType() {
        // Maps the flag to the label 自动 (automatic) when it is true and 手动 (manual) when it is
        // false.
        return autoPlayed?"自动":"手动";
    }

    @Override
    public String getIMVDuratin() {
        // Returns the duration string as stored, with no parsing or formatting.
        return duration;
    }

    @Override
    public String getIMVName() {
        // Reads the title field directly, so the reported name skips the StringUtil.changeSign
        // conversion.
        return title;
    }

    @Override
    public String getVideoTypeName() {
        return "视频";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so the contents mask is 0.
        return 0;
    }

}
