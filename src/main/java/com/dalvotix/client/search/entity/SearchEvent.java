package com.dalvotix.client.search.entity;

/**
 * Asks the search screen to search a word: type 0 comes from the search history, 1 from a hot
 * tag, which also carries the result type to open first.
 */
public class SearchEvent {

    private final String key;
    private final int type;
    private String hotType;

    public SearchEvent(String key, int type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getHotType() {
        return hotType;
    }

    public void setHotType(String hotType) {
        this.hotType = hotType;
    }
}
