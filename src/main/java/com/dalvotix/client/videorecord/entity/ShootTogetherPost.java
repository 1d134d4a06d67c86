/*
 * Collects the values for posting a video, including the joint-shoot settings, topic, template and
 * the uploaded file's metadata. Instances come only from create, which forwards every argument to
 * the private constructor. There are no setters, so each field keeps the value it was given at
 * construction. Reads go through the plain getters.
 */
package com.dalvotix.client.videorecord.entity;

import org.json.JSONArray;

public class ShootTogetherPost {

    private String title;
    private String inspiration;

    private int shoottogethor;//0不需要合拍（默认） 1需要合拍；创建原始合拍视频时为1
    private JSONArray mvlist;
    private int topic_id;
    private int shootmvid;//合拍原始视频ID
    private int template_id;

    private int duration;
    private String cover_url;
    private String file_ext;
    private String multi_hash;
    private long size;
    private int resolution_x;
    private int resolution_y;
    private int bitrate;


    /**
     * Builds and returns a new object. The argument order must match the
     * private constructor, because several neighbouring parameters are ints and a swap still
     * compiles.
     */
    public static ShootTogetherPost create(String title, String inspiration, int shoottogethor, JSONArray mvlist, int topic_id, int shootmvid, int template_id, int duration, String cover_url, String file_ext, String multi_hash, long size, int resolution_x, int resolution_y, int bitrate) {

        return new ShootTogetherPost(title, inspiration, shoottogethor, mvlist, topic_id, shootmvid, template_id, duration, cover_url, file_ext, multi_hash, size, resolution_x, resolution_y, bitrate);
    }

    /**
     * Stores each argument as given, with no validation. Zero, null or negative values pass
     * through unchanged.
     */
    private ShootTogetherPost(String title, String inspiration, int shoottogethor, JSONArray mvlist, int topic_id, int shootmvid, int template_id, int duration, String cover_url, String file_ext, String multi_hash, long size, int resolution_x, int resolution_y, int bitrate) {
        this.title = title;
        this.inspiration = inspiration;
        this.shoottogethor = shoottogethor;
        // The caller's JSONArray instance is kept, not copied, so later changes to that array show
        // through getMvlist.
        this.mvlist = mvlist;
        this.topic_id = topic_id;
        this.shootmvid = shootmvid;
        this.template_id = template_id;
        this.duration = duration;
        this.cover_url = cover_url;
        this.file_ext = file_ext;
        this.multi_hash = multi_hash;
        // size is the only long among the numeric file fields, so values above the int range, such
        // as 3000000000, fit here.
        this.size = size;
        this.resolution_x = resolution_x;
        this.resolution_y = resolution_y;
        this.bitrate = bitrate;
    }


    public String getTitle() {
        return title;
    }

    public String getInspiration() {
        return inspiration;
    }

    public int getShoottogethor() {
        return shoottogethor;
    }

    public JSONArray getMvlist() {
        return mvlist;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public int getShootmvid() {
        return shootmvid;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public int getDuration() {
        return duration;
    }

    public String getCover_url() {
        return cover_url;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public String getMulti_hash() {
        return multi_hash;
    }

    public long getSize() {
        return size;
    }

    public int getResolution_x() {
        return resolution_x;
    }

    public int getResolution_y() {
        return resolution_y;
    }

    public int getBitrate() {
        return bitrate;
    }
}
