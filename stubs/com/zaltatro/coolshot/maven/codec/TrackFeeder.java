// Stands in for the coolshot decoder engine's sample feeder (MediaExtractor to MediaCodec input); it feeds nothing here.
package com.zaltatro.coolshot.maven.codec;

/**
 * seek() does nothing. release() stops, then releases the source. Each host getter returns a new
 * OutputBufferInfo.
 */
public class TrackFeeder extends PeriodicTask implements DecoderBase.DecoderHost {

    public interface OnSeekDoneListener {
        void onSeekDone();
    }

    private final MediaSource2 source;

    public TrackFeeder(MediaSource2 source) {
        this.source = source;
    }

    @Override
    protected long nextDelayMs() {
        return -1;
    }

    public void seek(long positionUs, OnSeekDoneListener l) {
    }

    public void release() {
        stop();
        if (source != null) {
            source.release();
        }
    }

    @Override
    public CodecOutput.OutputBufferInfo getAudioOutputInfo() {
        return new CodecOutput.OutputBufferInfo();
    }

    @Override
    public CodecOutput.OutputBufferInfo getOutputBuffer() {
        return new CodecOutput.OutputBufferInfo();
    }
}
