/*
 * A serializable advertisement record whose fields are filled and read through plain accessors.
 * Its identity rests only on id. Content and flow types are kept as raw ints meant to match the
 * constant groups at the end, and no setter checks their range.
 */
package com.dalvotix.client.interaction.entity;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InAD implements Serializable {
    private int id;
    private String slogan;//广告语
    private int content_type;//内容类型1主题 2歌曲 3歌单 4专辑 5mv 6 专题 7活动
    /**
     * The values defined for this field are the LITTLE_CARD and CONTENT constants declared after
     * the FlowType annotation.
     */
    private int flow_type;//小图 、大图
    private int position;
    private String add_time;
    private String content_name;
    private String expire_time;
    /**
     * Untyped payload, so any reader must cast it. It is serialized with the object, so a value
     * that is not Serializable makes serialization throw.
     */
    private Object data;
    private String title;//广告标题

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getFlow_type() {
        return flow_type;
    }

    public void setFlow_type(int flow_type) {
        this.flow_type = flow_type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getContent_name() {
        return content_name;
    }

    public void setContent_name(String content_name) {
        this.content_name = content_name;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InAD inAD = (InAD) o;
        return id == inAD.id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps the hash consistent with equals; for example, id 42 hashes to 42.
        return id;
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, and it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlowType {
    }

    public static final int LITTLE_CARD = 1;
    public static final int CONTENT = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    /**
     * 1主题 2歌曲 3歌单 4专辑 5mv 6 专题
     */
    public static final int TYPE_SUBJECT = 1;
    public static final int TYPE_SONG = 2;
    public static final int TYPE_SONGLIST = 3;
    public static final int TYPE_ALBUM = 4;
    public static final int TYPE_MV = 5;
    public static final int TYPE_TOPIC = 6;
    /**
     * Value 7 matches the activity entry in the content_type field comment.
     */
    public static final int TYPE_ACTIVE = 7;
}
