package com.dalvotix.client.listener;

/**
 * Told when a pull-refresh list has finished refreshing, and how far its header is pulled
 * (direction, scrollY in px), so a view beside the list can move with it.
 */
public interface RefreshListener {
    void onRefreshComplete();

    void onPullScrolled(int direction, int scrollY);
}
