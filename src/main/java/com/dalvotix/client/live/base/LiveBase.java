package com.dalvotix.client.live.base;

/**
 * The live room screen, as its tabs and adapters reach it.
 */
public interface LiveBase extends LiveCallback {
    /** Opens the card of a user in the room. */
    void openUserCard(int userId);
}
