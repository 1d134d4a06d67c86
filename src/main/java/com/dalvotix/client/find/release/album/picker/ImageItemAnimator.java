package com.dalvotix.client.find.release.album.picker;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default add/remove/move animations without the change cross-fade, so an item whose image
 * or check state is rebound does not blink.
 */
public class ImageItemAnimator extends DefaultItemAnimator {

    public ImageItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
