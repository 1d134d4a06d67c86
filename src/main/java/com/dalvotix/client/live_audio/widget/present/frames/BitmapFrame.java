/*
 * Holds one frame's display time, a single bitmap or a bitmap sequence, and flags for whether it
 * is loaded and cached.
 */
package com.dalvotix.client.live_audio.widget.present.frames;

import android.graphics.Bitmap;

public class BitmapFrame {
    public long duration;
    public Bitmap bitmap;
    public Bitmap frames[];
    public boolean isLoaded;
    public boolean isCached;
}
