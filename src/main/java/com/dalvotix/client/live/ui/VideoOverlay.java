package com.dalvotix.client.live.ui;

/**
 * What the live room shows over its video (gift broadcasts).
 */
public interface VideoOverlay {
}
