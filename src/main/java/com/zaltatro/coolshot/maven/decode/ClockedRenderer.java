/*
 * Video-side Renderer that paces output against a Clock: reference time comes from the supplied
 * clock, or from an ElapsedClock counting wall time from its first read when none is given. It
 * stops queuing once the clock runs far past the last sample and reports at most 50 ms of lead.
 */
package com.zaltatro.coolshot.maven.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class ClockedRenderer extends Renderer {

    private final Clock clock;

    public interface Clock {
        long getTimeUs();
    }

    /**
     * The first read returns 0, and later reads add the elapsed milliseconds times 1000; reads at
     * 1000 ms and 1040 ms give 0, then 40000.
     */
    public class ElapsedClock implements Clock {

        private long accumulatedUs;
        private long lastElapsedMs = -1;

        @Override
        public long getTimeUs() {
            long elapsed = SystemClock.elapsedRealtime();
            if (lastElapsedMs != -1) {
                accumulatedUs += (elapsed - lastElapsedMs) * 1000;
            }
            lastElapsedMs = elapsed;
            return accumulatedUs;
        }
    }

    public ClockedRenderer(CodecWrapper codec, Renderer.RenderSource renderSource, Clock clock) {
        super(codec, renderSource);
        this.clock = clock != null ? clock : new ElapsedClock();
    }

    @Override
    boolean isAvailable() {
        return true;
    }

    @Override
    long getBehindMs() {
        long time = getLastSampleTimeUs();
        long behind = getReferenceTimeUs();
        // Lead of the last sample over the clock, in ms and capped at 50: a sample at 1,120,000
        // against a clock at 1,000,000 gives 120, reported as 50.
        return time > behind ? Math.min((time - behind) / 1000, 50) : 0;
    }

    @Override
    void onFlush() {}

    @Override
    void onFormatChanged(MediaFormat format) {}

    @Override
    boolean canQueueSample(ByteBuffer outputBuffer, MediaCodec.BufferInfo info, boolean eof) {
        // Refuses once the clock is more than 150 ms past the last sample, or when the output
        // buffer has nothing remaining.
        long buffered = getReferenceTimeUs() - getLastSampleTimeUs();
        return buffered <= 150000 && outputBuffer.remaining() > 0;
    }

    @Override
    long getReferenceTimeUs() {
        return clock.getTimeUs();
    }

    @Override
    int getDelayUs() {
        return 50000;
    }

    @Override
    SyncSource.TimeSource createSyncSource(Renderer.RenderSource renderSource) {
        return renderSource.getTimeSource();
    }
}
