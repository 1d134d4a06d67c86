package com.dalvotix.client.live.socket.message;

/**
 * A message about the live room itself (its state or settings changed).
 */
public class RoomMessage extends ContentMessage {
    private int roomId;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        return "RoomMessage{roomId=" + roomId + ", content='" + getContent() + "'}";
    }
}
