package com.dalvotix.client.live.event;

/**
 * A user without the right to speak tried to chat: the room offers the gift pack that grants it.
 */
public class ShareGiftEvent {
}
