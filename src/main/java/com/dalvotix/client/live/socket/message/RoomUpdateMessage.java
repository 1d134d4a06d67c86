package com.dalvotix.client.live.socket.message;

/**
 * The live room's details (title, notice) changed.
 */
public class RoomUpdateMessage extends ContentMessage {
}
