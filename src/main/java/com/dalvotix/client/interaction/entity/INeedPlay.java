/*
 * Declares needPlay, which implementers answer with a boolean.
 */
package com.dalvotix.client.interaction.entity;

public interface INeedPlay {
    boolean needPlay();
}
