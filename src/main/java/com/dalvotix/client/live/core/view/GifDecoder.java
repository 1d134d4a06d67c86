package com.dalvotix.client.live.core.view;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Decodes a GIF for GifView: read the stream once, then step through its frames and their
 * delays, wrapping round after the last frame. The decoding itself is Glide's GIF decoder.
 */
public class GifDecoder {

    private final com.bumptech.glide.gifdecoder.GifDecoder decoder =
            new com.bumptech.glide.gifdecoder.GifDecoder(new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                @Override
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return Bitmap.createBitmap(width, height, config);
                }

                @Override
                public void release(Bitmap bitmap) {
                }
            });

    /** Reads the whole GIF; returns Glide's status (0 when it decoded). */
    public int read(InputStream is) {
        return decoder.read(is, 0);
    }

    /** The first frame, or null when the GIF could not be read. */
    public Bitmap getImage() {
        decoder.resetFrameIndex();
        decoder.advance();
        return decoder.getNextFrame();
    }

    /** Moves to the following frame and returns it. */
    public Bitmap nextFrame() {
        decoder.advance();
        return decoder.getNextFrame();
    }

    /** The delay in milliseconds of the frame shown now. */
    public int nextDelay() {
        return decoder.getNextDelay();
    }
}
