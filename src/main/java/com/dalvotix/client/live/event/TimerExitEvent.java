package com.dalvotix.client.live.event;

/**
 * Posted when the sleep timer runs out while a live room is open: the room asks whether to leave,
 * counting down before it closes.
 */
public class TimerExitEvent {
}
