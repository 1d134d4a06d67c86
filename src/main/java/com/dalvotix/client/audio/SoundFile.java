/*
 * Decodes an audio file into interleaved 16-bit samples, reduces them to per-frame gains for
 * drawing, and writes chosen frame ranges back out as WAV with optional fades. create picks the
 * reader; readFile sets sampleRate and channels and hands every sample to setSamples, which fills
 * numSamples, numFrames and frameGains for the getters and writers. WavSoundFile replaces only
 * readFile.
 */
package com.dalvotix.client.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * A decoded audio file: its 16-bit PCM samples and, for drawing a waveform, one gain value for each
 * frame of {@link #getSamplesPerFrame()} samples. Any format the device can decode is read through
 * MediaExtractor and MediaCodec; ".wav" files are read by {@link WavSoundFile}.
 */
public class SoundFile {

    /**
     * Called as reading proceeds with a fraction in 0..1; returning false ends reading early, but
     * the samples read so far are kept.
     */
    public interface ProgressListener {
        /**
         * @return false to stop reading
         */
        boolean onProgress(double fractionComplete);
    }

    /**
     * One frame is 1024 samples per channel; at 44100 Hz that is about 23 ms of sound.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FADE_MS = 1000;

    protected int sampleRate;
    protected int channels;
    /** Samples of one channel. */
    protected int numSamples;
    /** Interleaved 16-bit samples of all channels. */
    protected short[] samples = new short[0];
    protected int numFrames;
    protected int[] frameGains = new int[0];

    /**
     * Reads and decodes the file. Returns null when the name has no extension.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        // A missing file fails with FileNotFoundException before any decoding. The extension test
        // ignores case because the name is lowercased first.
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        String name = file.getName().toLowerCase();
        if (name.lastIndexOf('.') < 0) {
            return null;
        }
        // Only the ".wav" ending selects WavSoundFile; every other extension goes to the platform
        // decoder.
        SoundFile soundFile = name.endsWith(".wav") ? new WavSoundFile() : new SoundFile();
        soundFile.readFile(file, listener);
        return soundFile;
    }

    protected void readFile(File file, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            // The first track whose MIME type begins with "audio/" is selected; other tracks are
            // ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("No audio track in " + file);
            }
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Without a duration the progress listener is never called, since the check below
            // needs a positive total.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            // Holds the decoded samples; it starts at 65536 shorts and grows as output arrives.
            ShortBuffer decoded = ShortBuffer.allocate(1 << 16);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false, outputDone = false;
            // Feeds compressed data in and drains PCM out in the same pass, each wait limited to
            // 10 ms, until the end-of-stream flag comes back on an output buffer.
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer flagged end-of-stream tells the decoder no more
                            // input follows.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            codec.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                            if (listener != null && durationUs > 0
                                    && !listener.onProgress(Math.min(1.0, (double) time / durationUs))) {
                                // Leaves the whole decode loop, not just the input step; the
                                // samples decoded so far still reach setSamples below.
                                break;
                            }
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                // The decoder's output rate and channel count replace those read from the track,
                // because setSamples splits the produced PCM by this channel count.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(out);
                        buffer.position(info.offset);
                        buffer.limit(info.offset + info.size);
                        ShortBuffer pcm = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                        if (decoded.remaining() < pcm.remaining()) {
                            // Grows to double the capacity or just enough for the new block,
                            // whichever is larger: at capacity 65536 with 60000 used and 8192
                            // incoming, the new capacity is 131072.
                            ShortBuffer bigger = ShortBuffer.allocate(Math.max(decoded.capacity() * 2,
                                    decoded.position() + pcm.remaining()));
                            decoded.flip();
                            bigger.put(decoded);
                            decoded = bigger;
                        }
                        decoded.put(pcm);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            decoded.flip();
            short[] all = new short[decoded.remaining()];
            decoded.get(all);
            setSamples(all);
        } finally {
            if (codec != null) {
                // stop can throw in some codec states; the error is ignored so that both releases
                // still run.
                try {
                    codec.stop();
                } catch (IllegalStateException ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Keeps the interleaved samples and computes the gain of each frame: the square root of the
     * loudest sample of the frame (all channels mixed), in 0..181.
     */
    protected void setSamples(short[] interleaved) {
        samples = interleaved;
        // numSamples counts samples per channel. Frames round up, so 2500 samples make 3 frames,
        // the last holding 452.
        numSamples = channels > 0 ? interleaved.length / channels : 0;
        numFrames = (numSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            int max = 0;
            int end = Math.min(numSamples, (frame + 1) * SAMPLES_PER_FRAME);
            for (int i = frame * SAMPLES_PER_FRAME; i < end; i++) {
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    // Each sample position averages the absolute values across its channels:
                    // stereo −1000 and 3000 give 2000. If that is the frame's largest average, its
                    // gain is 44.
                    sum += Math.abs(samples[i * channels + c]);
                }
                max = Math.max(max, sum / channels);
            }
            frameGains[frame] = (int) Math.sqrt(max);
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * The waveform draws one pixel per frame at full resolution, so a pixel offset is a frame
     * offset.
     */
    public int pixelsToFrame(int pixels) {
        return pixels;
    }

    /** Writes frames [startFrame, startFrame + frameCount) as a 16-bit PCM WAV file. */
    public void writeFrames(File outputFile, int startFrame, int frameCount) throws IOException {
        writeFramesWithFade(outputFile, startFrame, frameCount, false, false);
    }

    /**
     * Like {@link #writeFrames}, with the volume rising over the first second (fadeIn) and/or
     * falling over the last second (fadeOut).
     */
    public void writeFramesWithFade(File outputFile, int startFrame, int frameCount, boolean fadeIn, boolean fadeOut)
            throws IOException {
        // Frame numbers become sample indices clamped to the decoded length, and last is kept at
        // or above first, so count is never negative. Example: startFrame 2 and frameCount 3 with
        // 4000 samples give 2048..4000, which is 1952 samples.
        int first = Math.max(0, Math.min(numSamples, startFrame * SAMPLES_PER_FRAME));
        int last = Math.max(first, Math.min(numSamples, (startFrame + frameCount) * SAMPLES_PER_FRAME));
        int count = last - first;
        // Each fade is at most half the range, so fade-in and fade-out never overlap: one second
        // at 44100 Hz is 44100 samples, cut to 976 in the 1952-sample example.
        int fadeSamples = Math.min(count / 2, sampleRate * FADE_MS / 1000);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
        try {
            out.write(wavHeader(count * channels * 2));
            byte[] two = new byte[2];
            for (int i = 0; i < count; i++) {
                float volume = 1f;
                // The fade-in rises linearly from 0 at the first sample; the fade-out falls
                // linearly to 0 at the last.
                if (fadeIn && i < fadeSamples) {
                    volume = (float) i / fadeSamples;
                }
                if (fadeOut && i >= count - fadeSamples) {
                    volume = Math.min(volume, (float) (count - 1 - i) / fadeSamples);
                }
                for (int c = 0; c < channels; c++) {
                    int v = (int) (samples[(first + i) * channels + c] * volume);
                    // Each scaled sample is written low byte first, matching the little-endian PCM
                    // a WAV file holds.
                    two[0] = (byte) v;
                    two[1] = (byte) (v >> 8);
                    out.write(two);
                }
            }
        } finally {
            out.close();
        }
    }

    private byte[] wavHeader(int dataLength) {
        // A standard 44-byte WAV header. The RIFF size is the data length plus the remaining 36
        // header bytes; format 1 marks PCM; byte rate and block align follow from channels × 2
        // bytes.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[]{'R', 'I', 'F', 'F'}).putInt(36 + dataLength)
                .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataLength);
        return header.array();
    }
}
