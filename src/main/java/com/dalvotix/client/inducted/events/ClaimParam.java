/*
 * Event payload: a type code plus one optional value (entity, text or flag), chosen by the
 * constructor. The fields not passed keep their Java defaults, null or false.
 */
package com.dalvotix.client.inducted.events;

import com.dalvotix.client.inducted.entity.ClaimWorksEntity;

public class ClaimParam {
    /**
     * Each constructor overwrites this default.
     */
    private int type = 1;
    private ClaimWorksEntity entity;
    private String text;
    private boolean flag;

    public ClaimParam(int type) {
        this.type = type;
    }

    public ClaimParam(int type, ClaimWorksEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    public ClaimParam(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public ClaimParam(int type, boolean flag) {
        this.type = type;
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public ClaimWorksEntity getEntity() {
        return entity;
    }
}
