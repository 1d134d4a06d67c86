package com.dalvotix.client.live.event;

import com.dalvotix.client.live.entity.ChatRecord;

/**
 * A chat line was praised; the room plays the praise animation where it was touched.
 */
public class PraiseEvent {
    public final ChatRecord record;

    public PraiseEvent(ChatRecord record) {
        this.record = record;
    }
}
