/*
 * Holds one "@me" message as plain fields with a getter and setter each and no logic of its own.
 * Because it is Serializable, its nested Dynamic and User must be serializable too for Java
 * serialization to succeed.
 */
package com.dalvotix.client.myhome.message.entity;

import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.User;

import java.io.Serializable;

/**
 * One "@me" message: who mentioned the user, in what (the dynamic and the shared content it
 * repeats), the operation kind, the text and when (seconds).
 */
public class MyAtMsg implements Serializable {
    /**
     * Numeric id, while dynamicId and belongId are strings.
     */
    private int id;
    private String content;
    /**
     * Seconds, so multiply by 1000 for millisecond APIs: 1700000000 becomes 1700000000000.
     */
    private long createtime;
    private String dynamicId;
    private int dynamicType;
    private int operationKind;
    private String type;
    private String belongId;
    /**
     * The shared content, held as a nested Dynamic.
     */
    private Dynamic repeat;
    /**
     * Who mentioned the user.
     */
    private User user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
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

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public int getOperationKind() {
        return operationKind;
    }

    public void setOperationKind(int operationKind) {
        this.operationKind = operationKind;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public Dynamic getRepeat() {
        return repeat;
    }

    public void setRepeat(Dynamic repeat) {
        this.repeat = repeat;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
