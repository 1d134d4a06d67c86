package com.dalvotix.client.live.ui;

/**
 * Where the live room shows its players' info and messages (the chat area).
 */
public interface PlayerInfoView {
}
