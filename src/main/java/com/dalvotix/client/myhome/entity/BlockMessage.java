package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * The latest notice of the user's circles (the "block" entry of the notice list), parsed with Gson.
 */
public class BlockMessage implements Serializable {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
