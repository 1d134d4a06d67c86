/*
 * Plain holder of the x and y translation that PathImagView.setPath applies.
 */
package com.dalvotix.client.live_audio.module.anim;

public class PathOffset {
    public float offsetX;
    public float offsetY;
}
