package com.dalvotix.client.live.ui;

/**
 * The live room's danmaku (flying comments) layer.
 */
public interface DanmakuView {
}
