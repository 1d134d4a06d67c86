package com.dalvotix.client.live;

/**
 * The live room's video player as the room reaches it.
 */
public interface VideoPlayer {
    /** Stops what plays and forgets the stream, before the room is entered again. */
    void reset();
}
