package com.dalvotix.client.inducted.event;

/**
 * EventBus event of the musician-join (inducted) flow; type 5 asks the home page to reload the
 * user's info.
 */
public class InductedEvent {
    private int type;

    public InductedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
