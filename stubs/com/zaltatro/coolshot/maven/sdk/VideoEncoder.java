// Stands in for the coolshot GL SDK's MediaCodec video encoder fed through an input surface; no encoder is present here, so it gives no surface and encodes nothing.
package com.zaltatro.coolshot.maven.sdk;

import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

public class VideoEncoder {

    public interface EncodeDataListener {
        void onEncodeData(VideoEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo info, long pts);
    }

    public VideoEncoder(int width, int height) {
    }

    public void setListener(EncodeDataListener listener) {
    }

    public void startEncoding() {
    }

    public Surface getInputSurface() {
        return null;
    }

    public long getFrameTimestamp() {
        return 0L;
    }

    public void release() {
    }
}
