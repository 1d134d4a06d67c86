package com.dalvotix.client.live.socket.message;

/**
 * A change of the live show's state (a guest singer on or off line, the show's state read again).
 */
public class LiveStateMessage {
    private int userId;
    private int state;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "LiveStateMessage{" + "userId=" + userId + ", " + "state=" + state + "}";
    }
}
