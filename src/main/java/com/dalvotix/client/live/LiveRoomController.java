package com.dalvotix.client.live;

/**
 * Drives the live room's state as the room screen reports it.
 */
public interface LiveRoomController extends LiveRoomControl {
    /** No network is available: the room shows it and stops loading. */
    void onNetworkUnavailable();

    /** The room starts loading its info. */
    void onStartLoading();
}
