/*
 * Wraps a MediaCodec decoder so that the first exception from configure or any codec call prints
 * its trace, marks the wrapper released and releases the codec. After that each guarded call skips
 * the codec and returns -1, null or nothing. Apart from the constructor, callers therefore see a
 * failure only through these return values, never as a thrown error.
 */
package com.zaltatro.coolshot.maven.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {

    private final MediaCodec codec;
    private boolean released;

    /**
     * Throws IOException when the codec cannot be created; DecodeController turns this into error
     * 1003 or 1004.
     */
    public VideoDecoder(String codecType) throws IOException {
        this.codec = MediaCodec.createDecoderByType(codecType);
    }

    /**
     * The flag is set before releasing, so every guarded method skips the codec from here on.
     */
    private void markFailed() {
        released = true;
        release();
    }

    public void configure(final MediaFormat format) {
        // No surface, so output stays in byte buffers, as used for audio.
        configure(format, null);
    }

    public void configure(final MediaFormat format, final Surface surface) {
        if (released) return;
        try {
            codec.configure(format, surface, null, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            markFailed();
        }
    }

    public void release() {
        codec.release();
    }

    /**
     * The -1 returned on failure equals MediaCodec.INFO_TRY_AGAIN_LATER, so callers see a failed
     * codec like a timeout with no free buffer.
     */
    public int dequeueInputBuffer(int timeoutUs) {
        if (!released) {
            try {
                return codec.dequeueInputBuffer(timeoutUs);
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
        return -1;
    }

    /**
     * Returns null after a failure; callers must check it before indexing.
     */
    public ByteBuffer[] getInputBuffers() {
        if (!released) {
            try {
                return codec.getInputBuffers();
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
        return null;
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        if (!released) {
            try {
                codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
    }

    public void releaseOutputBuffer(int index, boolean render) {
        if (!released) {
            try {
                codec.releaseOutputBuffer(index, render);
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
    }

    /**
     * Also returns -1 after a failure, the same value as INFO_TRY_AGAIN_LATER.
     */
    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, int timeoutUs) {
        if (!released) {
            try {
                return codec.dequeueOutputBuffer(info, timeoutUs);
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
        return -1;
    }

    public ByteBuffer[] getOutputBuffers() {
        if (!released) {
            try {
                return codec.getOutputBuffers();
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
        return null;
    }

    public MediaFormat getOutputFormat() {
        if (!released) {
            try {
                return codec.getOutputFormat();
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
        return null;
    }

    public void flush() {
        if (!released) {
            try {
                codec.flush();
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
    }

    public void start() {
        if (!released) {
            try {
                codec.start();
            } catch (Throwable e) {
                e.printStackTrace();
                markFailed();
            }
        }
    }
}
