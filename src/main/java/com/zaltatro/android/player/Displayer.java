package com.zaltatro.android.player;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Shows the outcome of loading an image for a view: the bitmap, or the failure.
 */
public interface Displayer {

    void loadCompletedisplay(Bitmap bitmap, String url, View view);

    void loadFailDisplay(Bitmap bitmap, String url, View view);
}
