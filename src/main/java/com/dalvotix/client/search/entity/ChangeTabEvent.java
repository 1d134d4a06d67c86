package com.dalvotix.client.search.entity;

/**
 * Asks the search result pager to open the tab of a result type (1 originals, 2 videos, 3 song
 * lists, 4 albums, 5 musicians).
 */
public class ChangeTabEvent {

    private final int type;

    public ChangeTabEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
