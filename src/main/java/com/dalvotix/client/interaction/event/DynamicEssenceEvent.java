package com.dalvotix.client.interaction.event;

import com.dalvotix.client.interaction.entity.Dynamic;

/**
 * Posted on the EventBus after a dynamic's essence flag changed on the server, with the changed
 * dynamic.
 */
public class DynamicEssenceEvent {
    public final Dynamic dynamic;

    public DynamicEssenceEvent(Dynamic dynamic) {
        this.dynamic = dynamic;
    }
}
