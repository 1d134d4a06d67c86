package com.zaltatro.coolshot.model;

/**
 * Immutable size of the clip playing in one screen: the screen id, then width and height.
 */
public class VideoSizeEvent {
    public final int screenId;
    public final int width;
    public final int height;

    public VideoSizeEvent(int screenId, int width, int height) {
        this.screenId = screenId;
        this.width = width;
        this.height = height;
    }
}
