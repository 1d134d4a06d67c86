package com.dalvotix.client.interaction.event;

import com.dalvotix.client.interaction.entity.Dynamic;

/**
 * Posted on the EventBus after a dynamic changed on the server (for example its essence flag), with
 * the changed dynamic.
 */
public class DynamicChangeEvent {
    public final Dynamic dynamic;

    public DynamicChangeEvent(Dynamic dynamic) {
        this.dynamic = dynamic;
    }
}
