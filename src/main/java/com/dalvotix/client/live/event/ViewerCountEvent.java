package com.dalvotix.client.live.event;

/**
 * How many viewers the open live room has now.
 */
public class ViewerCountEvent {
    public final int count;

    public ViewerCountEvent(int count) {
        this.count = count;
    }
}
