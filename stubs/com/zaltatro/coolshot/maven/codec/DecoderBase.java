// Stands in for the coolshot decoder engine's base renderer (MediaCodec decode loop); it decodes nothing here.
package com.zaltatro.coolshot.maven.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Decodes nothing: nextDelayMs() returns -1, and the hooks are empty or return 0, false or null.
 * start(l, positionUs) ignores both arguments and calls start(), and currentPositionUs() is always
 * 0. release() and releaseTrack() stop the task, then release the decoder if one was given.
 */
public abstract class DecoderBase extends PeriodicTask implements CodecOutput {

    public interface OnRenderedListener {
        void onRendered();
    }

    public interface DecoderHost {
        CodecOutput.OutputBufferInfo getAudioOutputInfo();

        CodecOutput.OutputBufferInfo getOutputBuffer();
    }

    protected final VideoDecoder decoder;
    protected final DecoderHost host;

    public DecoderBase(VideoDecoder decoder, DecoderHost host) {
        this.decoder = decoder;
        this.host = host;
    }

    @Override
    protected long nextDelayMs() {
        return -1;
    }

    public void start(OnRenderedListener l, long positionUs) {
        start();
    }

    public void seek(OnRenderedListener l, long positionUs) {
    }

    public void seekTrack(OnRenderedListener l, long positionUs) {
    }

    public void seekTo(long positionUs) {
    }

    public void release() {
        stop();
        if (decoder != null) {
            decoder.release();
        }
    }

    public void releaseTrack() {
        release();
    }

    public long currentPositionUs() {
        return getPosition();
    }

    long getDecodeTimeUs() {
        return 0L;
    }

    int getMaxInputSize() {
        return 0;
    }

    OutputBufferInfo obtainOutput(DecoderHost host) {
        return null;
    }

    OutputBufferInfo createOutput(DecoderHost host) {
        return null;
    }

    void pauseTrack() {
    }

    void onStart() {
    }

    void applyFormat(MediaFormat format) {
    }

    boolean writeBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, boolean endOfStream) {
        return false;
    }

    boolean isReady(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, boolean frameChanged) {
        return false;
    }

    boolean hasOutputEnded() {
        return false;
    }

    boolean usesClock() {
        return false;
    }

    long getLatencyUs() {
        return 0L;
    }

    long getPosition() {
        return 0L;
    }

    long getDelayMs() {
        return 0L;
    }

    long getClockUs() {
        return 0L;
    }

    int getTimeoutUs() {
        return 0;
    }
}
