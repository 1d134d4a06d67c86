package com.dalvotix.client.util;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap by the given radius in pixels, returning a blurred copy.
 */
public class NativeBlurProcess {

    public Bitmap blur(Bitmap original, float radius) {
        return new StackBlurManager(original).processNatively(Math.round(radius));
    }
}
