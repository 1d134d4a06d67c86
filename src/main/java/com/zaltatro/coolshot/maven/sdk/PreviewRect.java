package com.zaltatro.coolshot.maven.sdk;

/** A rectangle of the preview in px: its left (x) and top (y) corner, width and height. */
public class PreviewRect {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public PreviewRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
