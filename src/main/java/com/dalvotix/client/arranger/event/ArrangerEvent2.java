package com.dalvotix.client.arranger.event;

/**
 * Carries a count for the "mine" tab's arranger row (the stored "ArrangerEnabled" value).
 */
public class ArrangerEvent2 {

    public int count;

    public ArrangerEvent2(int count) {
        this.count = count;
    }
}
