package com.dalvotix.client.vlog.sendupvideo;

import java.io.Serializable;

/**
 * A tag shown under the vlog being published: type 0 is a topic, type 1 a user to notify.
 */
public class TagEntity implements Serializable {
    private int type;
    private String name;

    public TagEntity(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
