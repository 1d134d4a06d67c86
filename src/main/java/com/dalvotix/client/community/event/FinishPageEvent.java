package com.dalvotix.client.community.event;

/**
 * Posted on EventBus to close the circle song editing page (EditMusicActivity).
 */
public class FinishPageEvent {
}
