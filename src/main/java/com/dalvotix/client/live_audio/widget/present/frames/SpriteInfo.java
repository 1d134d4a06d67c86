/*
 * Describes one text sprite: its label, pixel size, horizontal offset, wrapped lines with their
 * bounding rectangles, and sizing defaults of base density 160, at most 3 lines and text size 25.
 * The constructor is private, so instances are made only inside this class, and recycle puts them
 * into a shared static pool.
 */
package com.dalvotix.client.live_audio.widget.present.frames;

import android.graphics.RectF;

import java.util.ArrayList;

public class SpriteInfo {
    public boolean active;
    public String label;
    public int width;
    public int height;
    public String lines[];
    public ArrayList<RectF> bounds = new ArrayList<RectF>();
    public int offsetX;
    public int baseDpi = 160;
    public int maxLines = 3;
    public int textSize = 25;
    private static ArrayList<SpriteInfo> pool = new ArrayList<SpriteInfo>();

    private SpriteInfo() {
    }

    /**
     * Resets only the per-use fields; baseDpi, maxLines and textSize keep their values. bounds is
     * cleared in place, so the same list object stays with the instance before it joins the pool.
     */
    public void recycle() {
        this.active = false;
        this.label = null;
        this.width = 0;
        this.height = 0;
        this.offsetX = 0;
        this.bounds.clear();
        this.lines = null;
        pool.add(this);
    }
}
