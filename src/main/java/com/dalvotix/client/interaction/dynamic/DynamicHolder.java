/*
 * Wraps a single Dynamic in a public mutable field so it can be passed around as one object.
 */
package com.dalvotix.client.interaction.dynamic;

import com.dalvotix.client.interaction.entity.Dynamic;

public class DynamicHolder {
    public Dynamic dynamic;
    public DynamicHolder(Dynamic dynamic) {
        this.dynamic = dynamic;
    }
}
