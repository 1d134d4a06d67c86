package com.dalvotix.client.search.entity;

import java.io.Serializable;

/**
 * A hot search word (parsed with Gson from the hot-word list): the word itself and the result
 * type it searches first.
 */
public class HotTag implements Serializable {

    private String key;
    private String type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
