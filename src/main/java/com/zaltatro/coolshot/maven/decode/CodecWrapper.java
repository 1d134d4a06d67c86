/*
 * Wraps a MediaCodec decoder so that each codec call catches any Throwable, prints it and then
 * releases the codec. After such a failure each method returns without touching the codec, giving
 * -1 from dequeue calls and null from buffer and format getters.
 */
package com.zaltatro.coolshot.maven.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CodecWrapper {

    /**
     * Set only after a caught codec failure; every method checks it first.
     */
    private boolean released;

    /**
     * The flag is set before release so that any call made afterwards short-circuits instead of
     * reaching the released codec.
     */
    private void onCodecError() {
        released = true;
        release();
    }

    private final MediaCodec codec;

    /**
     * Throws IOException when no decoder can be created for the MIME type; this failure is not
     * caught here.
     */
    public CodecWrapper(String mimeType) throws IOException {
        codec = MediaCodec.createDecoderByType(mimeType);
    }

    /**
     * Configures for ByteBuffer output, with no Surface, no crypto and no flags.
     */
    public void configure(MediaFormat format) {
        configureWithSurface(format, null);
    }

    /**
     * With a Surface the decoder renders into it; a failure here releases the codec, so a later
     * start() does nothing.
     */
    public void configureWithSurface(MediaFormat format, Surface surface) {
        if (released) {
            return;
        }
        try {
            codec.configure(format, surface, null, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
        }
    }

    public void release() {
        codec.release();
    }

    /**
     * -1 equals MediaCodec.INFO_TRY_AGAIN_LATER, so callers see a failed codec the same as no free
     * input buffer yet.
     */
    public int dequeueInput(int timeoutUs) {
        if (released) {
            return -1;
        }
        try {
            return codec.dequeueInputBuffer(timeoutUs);
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
            return -1;
        }
    }

    public ByteBuffer [] getInputBuffers() {
        if (released) {
            return null;
        }
        try {
            return codec.getInputBuffers();
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
            return null;
        }
    }

    public void queueInput(int index, int offset, int size, long timeUs, int flags) {
        if (released) {
            return;
        }
        try {
            codec.queueInputBuffer(index, offset, size, timeUs, flags);
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
        }
    }

    public void releaseOutput(int index, boolean render) {
        if (released) {
            return;
        }
        try {
            codec.releaseOutputBuffer(index, render);
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
        }
    }

    /**
     * As with dequeueInput, -1 after a failure reads like INFO_TRY_AGAIN_LATER to callers.
     */
    public int dequeueOutput(MediaCodec.BufferInfo info, int timeoutUs) {
        if (released) {
            return -1;
        }
        try {
            return codec.dequeueOutputBuffer(info, timeoutUs);
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
            return -1;
        }
    }

    public ByteBuffer[] getOutputBuffers() {
        if (released) {
            return null;
        }
        try {
            return codec.getOutputBuffers();
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
            return null;
        }
    }

    /**
     * Null once the codec has failed, so callers must check it before reading keys.
     */
    public MediaFormat getOutputFormat() {
        if (released) {
            return null;
        }
        try {
            return codec.getOutputFormat();
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
            return null;
        }
    }

    public void flush() {
        if (released) {
            return;
        }
        try {
            codec.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
        }
    }

    public void start() {
        if (released) {
            return;
        }
        try {
            codec.start();
        } catch (Throwable e) {
            e.printStackTrace();
            onCodecError();
        }
    }
}
