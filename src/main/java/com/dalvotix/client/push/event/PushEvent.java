package com.dalvotix.client.push.event;

/**
 * Posted on the EventBus when push counts change: 1 new push arrived, 2 and 3 recount,
 * 4 the "mine" tab has unread counts.
 */
public class PushEvent {

    public int type;

    public PushEvent(int type) {
        this.type = type;
    }
}
