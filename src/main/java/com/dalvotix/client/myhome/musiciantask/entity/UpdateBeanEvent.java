package com.dalvotix.client.myhome.musiciantask.entity;

/**
 * EventBus event carrying the musician's new 音豆 count after a task reward.
 */
public class UpdateBeanEvent {
    private int count;

    public UpdateBeanEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
