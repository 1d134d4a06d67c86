package com.dalvotix.client;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

/**
 * The host's part that Robolectric leaves out: on a device Fresco's native filters library
 * (libnative-filters.so, shipped in the APK for Android's ABIs) is loaded by NativeBlurFilter's
 * static initializer and blurs a bitmap in place in native code. The JVM host can't load it, so the
 * first blur (the player screen's background, DramaPanelDelegate) failed with a linkage error on
 * an Rx worker, which crashed the app through its crash handler. This stand-in loads nothing and
 * does the native part in Java: the given number of box-blur passes of the given radius, each
 * along the rows and then the columns, edges clamped.
 */
@Implements(className = "com.facebook.imagepipeline.nativecode.NativeBlurFilter", isInAndroidSdk = false)
public class HostNativeBlurFilter {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeIterativeBoxBlur(Bitmap bitmap, int iterations, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < iterations; i++) {
            for (int y = 0; y < h; y++) {
                blur(pixels, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blur(pixels, x, w, h, radius);
            }
        }
        // native code writes the pixels of any bitmap, an immutable decoded one too
        ShadowBitmap shadow = Shadow.extract(bitmap);
        boolean mutable = bitmap.isMutable();
        shadow.setMutable(true);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        shadow.setMutable(mutable);
    }

    /** Averages each of the n pixels from start, step apart, with the radius pixels on each side. */
    private static void blur(int[] pixels, int start, int step, int n, int radius) {
        int[] line = new int[n];
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        int size = 2 * radius + 1;
        for (int i = 0; i < n; i++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = i - radius; k <= i + radius; k++) {
                int p = line[Math.max(0, Math.min(n - 1, k))];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            pixels[start + i * step] = (int) (a / size) << 24 | (int) (r / size) << 16 | (int) (g / size) << 8 | (int) (b / size);
        }
    }
}
