/*
 * Value holder, marked with SerializableMarker, for the fields of one vlog publish request: title,
 * intro, tag, hash, size, kind, song id and type, duration, cover URL, video extension, topic ids
 * and name, and user ids to notify. VideoSendRequest.send hands it to VlogApi.createVlog. Every
 * field keeps its Java default, null or 0, until set, and no setter checks its value.
 */
package com.dalvotix.client.vlog.sendupvideo;

import com.dalvotix.client.activity.SerializableMarker;

public class VideoSendEntity implements SerializableMarker{
    private String title;

    private String intro;

    private String tag;

    private String vlog_hash;

    /**
     * size is a String, not a number, so any unit or formatting is up to whoever sets it.
     */
    private String size;

    /**
     * kind and song_type are bare ints with no constants defined here, so their allowed values are
     * fixed by the code that sets and reads them.
     */
    private int kind;

    /**
     * 歌曲id
     */
    private int song_id;

    private int song_type;

    /**
     * 视频Vlog时长
     */
    private long duration;

    /**
     * 视频封面
     */
    private String cover_url;

    private String video_ext_name;

    /**
     * topic_ids and notify_user_ids are each a single String, so the caller has to join several
     * ids into one value.
     */
    private String topic_ids;

    /**
     * topic_name is set apart from topic_ids, and nothing here keeps the two consistent.
     */
    private String topic_name;

    private String notify_user_ids;



    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    public String getVideo_ext_name() {
        return video_ext_name;
    }

    public void setVideo_ext_name(String video_ext_name) {
        this.video_ext_name = video_ext_name;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVlog_hash() {
        return vlog_hash;
    }

    public void setVlog_hash(String vlog_hash) {
        this.vlog_hash = vlog_hash;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getSong_id() {
        return song_id;
    }

    public void setSong_id(int song_id) {
        this.song_id = song_id;
    }

    public int getSong_type() {
        return song_type;
    }

    public void setSong_type(int song_type) {
        this.song_type = song_type;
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

    public String getTopic_ids() {
        return topic_ids;
    }

    public void setTopic_ids(String topic_ids) {
        this.topic_ids = topic_ids;
    }

    public String getNotify_user_ids() {
        return notify_user_ids;
    }

    public void setNotify_user_ids(String notify_user_ids) {
        this.notify_user_ids = notify_user_ids;
    }
}
