package com.dalvotix.client.live.socket.message;

/**
 * A message about the live room itself (its state or settings changed).
 */
public class RoomMessage {
    private int roomId;
    private String content;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "RoomMessage{roomId=" + roomId + ", content='" + content + "'}";
    }
}
