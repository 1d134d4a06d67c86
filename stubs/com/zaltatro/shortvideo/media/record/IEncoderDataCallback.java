// Stands in for the short-video SDK's video encoder (not served): receives the encoded samples.
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.record.muxer.ISVMediaMuxer;

public interface IEncoderDataCallback {
    void encoderDataCallback(byte[] data, int offset, int size, int flags, int duration, boolean zeroPts, long pts, long dts);

    void encoderDataCallback2(ISVMediaMuxer.SampleType sampleType, byte[] data, int size, int flags, boolean zeroPts, long pts, long dts);
}
