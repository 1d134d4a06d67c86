package com.dalvotix.client.live.event;

/**
 * Posted on EventBus when the room's audience changed; the audience and fans-rank tabs reload on it.
 */
public class AudienceEvent {
}
