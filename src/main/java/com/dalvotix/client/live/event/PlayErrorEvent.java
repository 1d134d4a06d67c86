package com.dalvotix.client.live.event;

/**
 * Posted when a live room can't play its video (not signed in, or the device can't decode it):
 * the room shows the error and closes.
 */
public class PlayErrorEvent {
}
