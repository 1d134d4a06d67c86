/*
 * An immutable event carrying one integer play state. VlogReplyDialogActivity posts the values 0
 * and 1.
 */
package com.dalvotix.client.vlog.play;

public class VlogPlayStateEvent {
    private int state;

    public VlogPlayStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
