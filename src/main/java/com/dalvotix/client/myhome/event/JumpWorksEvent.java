package com.dalvotix.client.myhome.event;

/**
 * EventBus event asking the works screen to switch to a kind of work (its tab type).
 */
public class JumpWorksEvent {
    private int workType;

    public JumpWorksEvent(int workType) {
        this.workType = workType;
    }

    public int getWorkType() {
        return workType;
    }
}
