package com.dalvotix.client.push.event;

/**
 * Carries no data: posted on the EventBus as a signal that the live ranking changed; the ranking
 * screen reloads its song ranking when it is in the foreground.
 */
public class LiveRankRefreshEvent {
}
