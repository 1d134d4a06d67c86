package com.dalvotix.client.live.model;

/**
 * A live room's play settings: mode 1 lets the room play once it is paid for or free, any other
 * mode asks the viewer first (the room dialog).
 */
public class LiveSettings {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
