/*
 * Plain data holder for a rectangular region tied to a path: a float top-left position plus
 * integer width and height, set directly or through the constructor.
 */
package com.zaltatro.coolshot.sourcemix.mute;

public class RegionSegment {
    public String path;
    public float region_top_x;
    public float region_top_y;
    public int region_width;
    public int region_height;

    /**
     * Leaves path null and every coordinate and size zero until the public fields are assigned.
     */
    public RegionSegment() {
    }

    public RegionSegment(String path, float regionTopX, float regionTopY, int regionWidth, int regionHeight) {
        this.path = path;
        this.region_top_x = regionTopX;
        this.region_top_y = regionTopY;
        this.region_width = regionWidth;
        this.region_height = regionHeight;
    }
}
