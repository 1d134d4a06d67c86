package com.dalvotix.client.live.base;

/**
 * A live room part that holds something (a player, a stream) to let go of when the room is left.
 */
public interface ReleasableComponent extends LiveComponent {
    void release();
}
