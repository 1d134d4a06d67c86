/*
 * Paces decoded video frames against a clock: getDelayMs and isReady compare the decode position
 * from DecoderBase with the clock's time, and output buffers come from the host. The clock is the
 * supplied ClockSource or, when that is null, a SystemClockSource that counts elapsed real time
 * from its first read.
 */
package com.zaltatro.coolshot.maven.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.nio.ByteBuffer;

public class ClockedDecoder extends DecoderBase {

    private final ClockSource clock;

    public ClockedDecoder(VideoDecoder rd, DecoderBase.DecoderHost cs, ClockSource cl) {
        super(rd, cs);
        clock = cl != null ? cl : new SystemClockSource();
    }

    @Override
    long getDelayMs() {
        long currentPositionUs = getDecodeTimeUs();
        long currentClockUs = getClockUs();
        if (currentPositionUs > currentClockUs) {
            // Waits only while decoding is ahead of the clock, capped at 50 ms; e.g. position
            // 120,000 us and clock 40,000 us give 80 ms, cut to 50.
            return Math.min((currentPositionUs - currentClockUs) / 1000, 500 / 10);
        } else {
            return 0;
        }
    }

    @Override
    boolean isReady(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo, boolean frameChanged) {
        // A frame is ready unless it lags the clock by more than 150 ms, and only if its buffer
        // holds bytes.
        return getClockUs() - getDecodeTimeUs() <= 150 * 1000 && outputBuffer.remaining() > 0;
    }

    @Override
    OutputBufferInfo createOutput(DecoderBase.DecoderHost source) {
        return source.getOutputBuffer();
    }

    @Override
    void onStart() {
        //do nothing
    }

    @Override
    void applyFormat(MediaFormat outputFormat) {
        //do nothing
    }

    @Override
    boolean usesClock() {
        return true;
    }

    @Override
    int getTimeoutUs() {
        return 500 / 10 * 1000;
    }

    @Override
    long getClockUs() {
        return clock.currentTimeUs();
    }

    public interface ClockSource {
        long currentTimeUs();
    }

    public class SystemClockSource implements ClockSource {
        private long lastTickMs = -1;
        private long accumulatedUs;

        @Override
        public long currentTimeUs() {
            // The first call only records the tick and returns 0, so time starts at the first
            // read.
            long tickMs = SystemClock.elapsedRealtime();
            if (lastTickMs != -1) {
                accumulatedUs += (tickMs - lastTickMs) * 1000;
            }
            lastTickMs = tickMs;
            return accumulatedUs;
        }
    }
}
