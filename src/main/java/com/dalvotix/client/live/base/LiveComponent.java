package com.dalvotix.client.live.base;

/**
 * A part of the live room that follows the room screen's life.
 */
public interface LiveComponent {
    void resume();

    void pause();

    void destroy();
}
