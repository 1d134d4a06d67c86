package com.dalvotix.client.live.socket.message;

/**
 * The live show's details changed.
 */
public class LiveUpdateMessage extends ContentMessage {
}
