package com.dalvotix.client.live_audio.widget.present.layout;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the system display metrics when the class is first used;
 * screenSize is the shorter side.
 */
public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenSize;
    public static float density;

    static {
        refresh();
    }

    /**
     * Reads the display metrics again (after a rotation, for example).
     */
    public static void refresh() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenSize = Math.min(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }
}
