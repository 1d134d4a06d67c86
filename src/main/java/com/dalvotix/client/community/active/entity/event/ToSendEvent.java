/*
 * Empty event class whose type alone is the message to subscribers.
 */
package com.dalvotix.client.community.active.entity.event;

public class ToSendEvent {
}
