package com.dalvotix.client.live.event;

/**
 * Posted on EventBus to switch the room's chat pager to a page (0 chat, 1 the second page).
 */
public class PageSwitchEvent {
    public int position;

    public PageSwitchEvent(int position) {
        this.position = position;
    }
}
