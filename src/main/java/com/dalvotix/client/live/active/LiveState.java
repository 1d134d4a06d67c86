package com.dalvotix.client.live.active;

/**
 * How the open activity live room shows chat: mode 0 in the chat list, mode 1 as danmaku over the
 * video (the room sets 1 when it opens).
 */
public class LiveState {
    private static int mode;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** Back to mode 0 when the room closes. */
    public static void reset() {
        mode = 0;
    }
}
