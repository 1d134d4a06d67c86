package com.dalvotix.client.find.release.event;

/**
 * Posted on the event bus after a share; type 1 is a song share.
 */
public class ShareEvent {
    public int type;

    public ShareEvent(int type) {
        this.type = type;
    }
}
