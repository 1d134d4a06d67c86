/*
 * Wraps a native muxer object whose handle is kept as a long. The constructor creates that object
 * from the save path and the VideoProcessParam, and throws IllegalArgumentException when creation
 * returns -1. Each public method forwards to its native counterpart only while the handle is
 * positive. release frees the handle and resets it to -1, so any later call does nothing. The
 * expected order is: construct, start, write video and audio samples with their dts/pts, then
 * release.
 */
package com.zaltatro.shortvideo.media.record.muxer;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;

public class FfmpegMuxerNative {

    public static final String TAG = FfmpegMuxerNative.class.getSimpleName();

    /**
     * Handle to the native muxer: -1 means none, and only a positive value is ever passed to
     * native code.
     */
    private long mFfmpegMuxerNative = -1;

    public FfmpegMuxerNative(String recordSavePath, VideoProcessParam
            videoParam) {
        mFfmpegMuxerNative = createFfmpegMuxerNative(recordSavePath,
                videoParam);
        // Creation failure is signalled only by the exact value -1, which is also the field's
        // initial value.
        if (mFfmpegMuxerNative == -1) {
            SVLog.e(TAG, "FfmpegMuxerNative createFfmpegMuxerNative failed");
            throw new IllegalArgumentException("createFfmpegMuxerNative failed");
        }
    }

    public void start(){
        if (mFfmpegMuxerNative > 0) {
            startNative(mFfmpegMuxerNative);
        }
    }

    /**
     * Passes the byte range starting at offset with length dataLen, the isConfig flag and both
     * timestamps through unchanged; after release the sample is silently dropped.
     */
    public void writeVideoSampleData(byte[] data, int offset, int dataLen,
                                     boolean isConfig, long dts, long pts){
        if (mFfmpegMuxerNative > 0) {
            writeVideoSampleDataNative(mFfmpegMuxerNative, data, offset, dataLen, isConfig, dts, pts);
        }
    }

    public void writeAudioSampleData(byte[] data, int offset, int dataLen,
                                     boolean isConfig, long dts, long pts) {
        if (mFfmpegMuxerNative > 0) {
            writeAudioSampleDataNative(mFfmpegMuxerNative, data, offset, dataLen, isConfig, dts, pts);
        }
    }

    public void release(){
        if (mFfmpegMuxerNative > 0) {
            releaseNative(mFfmpegMuxerNative);
        }
        // Reset even when no native call was made, so a second release or a late write never
        // reaches a freed handle.
        mFfmpegMuxerNative = -1;
    }

    private native long createFfmpegMuxerNative(String recordSavePath, VideoProcessParam
            videoParam);

    private native void startNative(long ffmpegMuxerNative);

    private native void writeVideoSampleDataNative(long ffmpegMuxerNative, byte[] data, int offset, int dataLen,
                                                   boolean isConfig, long dts, long pts);

    private native void writeAudioSampleDataNative(long ffmpegMuxerNative, byte[] data, int offset, int dataLen,
                                                   boolean isConfig, long dts, long pts);

    private native void releaseNative(long ffmpegMuxerNative);

}
