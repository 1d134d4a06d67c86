// Stands in for the short-video SDK's video encoder (not served): makes the recorder's video encoder. With no encoder engine here the encoder it makes reports that it did not initialise, encodes nothing and produces no sample.
package com.zaltatro.shortvideo.media.record;

import android.opengl.EGLContext;

import com.zaltatro.shortvideo.media.record.codec.IVideoEncoder;
import com.zaltatro.shortvideo.media.record.codec.VideoStreamFormat;

public class EncoderFactory {
    public static IVideoEncoder createVideoEncoder(VideoStreamFormat format, IEncoderDataCallback callback,
                                                   boolean useHardwareEncoder, IEncoderListener listener) {
        return new IVideoEncoder() {
            @Override
            public boolean getInitStatus() {
                return false;
            }

            @Override
            public void create(EGLContext sharedContext) {
            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void start() {
            }

            @Override
            public void encode(int textureId, float[] transformMatrix, long timestampNs) {
            }

            @Override
            public void stop() {
            }

            @Override
            public long getFormatInfo(byte[] spsInfo, byte[] ppsInfo) {
                return 0;
            }
        };
    }
}
