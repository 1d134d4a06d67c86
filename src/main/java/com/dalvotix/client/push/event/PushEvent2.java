package com.dalvotix.client.push.event;

/**
 * Carries no data: posted on the EventBus when a push of one of the "data only" message ids
 * arrives, as a signal to refresh.
 */
public class PushEvent2 {
}
