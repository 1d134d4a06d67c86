package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

/**
 * The latest circle-manager notice (the "blockSystem" entry of the notice list), parsed with Gson.
 */
public class BlockManagerMessage implements Serializable {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
