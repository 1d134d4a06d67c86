package com.dalvotix.client.live.event;

/**
 * An event of the live room posted on EventBus; every LivePresenter receives it on the main thread.
 */
public class LiveEvent {
}
