// Stands in for the short-video SDK's video encoder (not served): what the record controller asks of an encoder.
package com.zaltatro.shortvideo.media.record.codec;

import android.opengl.EGLContext;

public interface IVideoEncoder {
    boolean getInitStatus();

    void create(EGLContext sharedContext);

    boolean isReady();

    void start();

    void encode(int textureId, float[] transformMatrix, long timestampNs);

    void stop();

    long getFormatInfo(byte[] spsInfo, byte[] ppsInfo);
}
