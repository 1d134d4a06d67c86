package com.dalvotix.client.live.event;

/**
 * The user's star (flower) count changed; code tells what changed it (257: a star was sent).
 */
public class StarCountEvent {
    public final int code;
    public final int count;

    public StarCountEvent(int code, int count) {
        this.code = code;
        this.count = count;
    }
}
