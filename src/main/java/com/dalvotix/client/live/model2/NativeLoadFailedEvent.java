package com.dalvotix.client.live.model2;

/**
 * Posted on the event bus when a player's native library could not be loaded.
 */
public class NativeLoadFailedEvent {
}
