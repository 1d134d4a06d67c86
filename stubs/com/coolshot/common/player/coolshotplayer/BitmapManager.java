// Stand-in for the coolshot player SDK (not served; native frame decoder): only the members this project calls.
package com.coolshot.common.player.coolshotplayer;

import android.graphics.Bitmap;

/**
 * There is no decoder behind it, so no frame is ever taken from a video: gainBitmap returns null.
 */
public class BitmapManager {
    private static final BitmapManager INSTANCE = new BitmapManager();

    public static BitmapManager getInstance() {
        return INSTANCE;
    }

    public Bitmap gainBitmap(String path, long time) {
        return null;
    }
}
