/*
 * Serializable record for a block or board, filled from JSON through Gson field names and carried
 * between screens under INTENT_KEY. Several fields read JSON keys that differ from their Java
 * names, and id also accepts an alternate key. isAdd is a local flag whose setter returns the
 * object for chaining. Equality and hashing depend only on id.
 */
package com.dalvotix.client.community.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Plate implements Serializable {

    /**
     * Key for passing a Plate, which implements Serializable, as an extra.
     */
    public static final String INTENT_KEY = "plate";
    /**
     * The key string keeps its spelling as written; code reading the same entry must use this
     * exact value.
     */
    public static final String LOCAL_LOG = "loacl_plate";
    protected int post_cnt;
    protected int is_attend;
    @SerializedName("block_desc")
    protected String block_des;
    /**
     * Gson fills id from "block_id" or, failing that, from "id"; it is kept as a String.
     */
    @SerializedName(value = "block_id", alternate = "id")
    protected String id;
    @SerializedName("img_url")
    protected String image;
    @SerializedName("name")
    protected String title;
    /**
     * The JSON "popularity" value is read into a long.
     */
    @SerializedName("popularity")
    protected long block_rq;
    /**
     * Has no SerializedName; it marks local state rather than a renamed server field.
     */
    private boolean isAdd;
    protected int circle_apply_status;
    protected int fast_up;

    public long getBlock_rq() {
        return block_rq;
    }

    public void setBlock_rq(long block_rq) {
        this.block_rq = block_rq;
    }

    public String getBlock_des() {
        return block_des;
    }

    public void setBlock_des(String block_des) {
        this.block_des = block_des;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_attend() {
        return is_attend;
    }

    public void setIs_attend(int is_attend) {
        this.is_attend = is_attend;
    }

    public int getPost_cnt() {
        return post_cnt;
    }

    public void setPost_cnt(int post_cnt) {
        this.post_cnt = post_cnt;
    }

    public int getCircle_apply_status() {
        return circle_apply_status;
    }

    public void setCircle_apply_status(int circle_apply_status) {
        this.circle_apply_status = circle_apply_status;
    }

    public int getFast_up() {
        return fast_up;
    }

    public void setFast_up(int fast_up) {
        this.fast_up = fast_up;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * Returns this so the flag can be set inline, e.g. new Plate().setAdd(true).
     */
    public Plate setAdd(boolean add) {
        isAdd = add;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof Plate)) return false;
        Plate other = (Plate) obj;
        // A Plate with a null id equals only itself, even against another Plate whose id is also
        // null.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Hashes id alone to stay consistent with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
