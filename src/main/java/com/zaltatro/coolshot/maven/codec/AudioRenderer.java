/*
 * Plays decoded 16-bit PCM audio through a streaming AudioTrack built from the format's sample
 * rate and channel count. Decoded buffers arrive through writeBuffer, are copied into a reused
 * byte array and written to the track, and each write reports the current position to an optional
 * PositionListener. Start, seek and release first let the base class act, then run the track
 * operation inside a runnable handed to the inherited post.
 */
package com.zaltatro.coolshot.maven.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class AudioRenderer extends DecoderBase implements ClockedDecoder.ClockSource {
    private volatile long       position = -1;
    private byte[]              buffer;
    private PositionListener    listener;
    private AudioTrack          audioTrack;

    public AudioRenderer(VideoDecoder codec, DecoderHost host, MediaFormat scheme) {
        super(codec, host);
        int sampleRate = scheme.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The channel mask follows the channel count. Counts with no known layout are opened as
        // stereo.
        int channelConfig = channelMaskFor(scheme.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        // The track buffer uses the smallest size the platform reports for this sample rate,
        // channel mask and 16-bit encoding.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Maps a channel count to an output mask; for example, 3 channels give stereo plus front
     * center, 5 give quad plus front center, and 7 give 5.1 plus back center.
     */
    @SuppressWarnings("deprecation")
    private static int channelMaskFor(int channelCount) {
        switch (channelCount) {
            case 1:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 3:
                return AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 4:
                return AudioFormat.CHANNEL_OUT_QUAD;
            case 5:
                return AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
            case 6:
                return AudioFormat.CHANNEL_OUT_5POINT1;
            case 7:
                return AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
            case 8:
                return AudioFormat.CHANNEL_OUT_7POINT1;
            default:
                return AudioFormat.CHANNEL_OUT_STEREO;
        }
    }

    @Override
    int getMaxInputSize() {
        // 恩，20K用于音频差不多了
        return 20 * 1000;
    }

    @Override
    CodecOutput.OutputBufferInfo obtainOutput(DecoderHost host) {
        return host.getAudioOutputInfo();
    }

    /**
     * Stops the track, then tells the listener that playback has ended; the fields are read into
     * locals so that a change between the null check and the call has no effect.
     */
    @Override
    void pauseTrack() {
        AudioTrack track = audioTrack;
        if (track != null) {
            track.stop();
        }

        PositionListener positionListener = listener;
        if (positionListener != null) {
            positionListener.onEnd();
        }
    }

    @Override
    public void start() {
        super.start();
        post(new Runnable() {
            @Override
            public void run() {
                if (audioTrack != null) {
                    audioTrack.play();
                }
            }
        });
    }

    @Override
    public void releaseTrack() {
        super.releaseTrack();
        post(new Runnable() {
            @Override
            public void run() {
                // The field is nulled after release, so later posted runnables, writes and volume
                // changes skip the track.
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        });
    }

    @Override
    public void seekTrack(final OnRenderedListener l, final long offsetUs) {
        super.seekTrack(l, offsetUs);
        post(new Runnable() {
            @Override
            public void run() {
                // flush drops audio queued before the seek, and play resumes output from the new
                // position.
                if (audioTrack != null) {
                    audioTrack.flush();
                    audioTrack.play();
                }
            }
        });
    }

    @Override
    void applyFormat(MediaFormat scheme) {
        // A sample-rate change in a new output format is applied as the track's playback rate;
        // other keys are ignored.
        if (scheme.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            AudioTrack track = audioTrack;
            if (track != null) {
                track.setPlaybackRate(scheme.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            }
        }
    }

    @Override
    boolean writeBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, boolean endOfStream) {
        // End of stream, a null buffer or an empty buffer writes nothing. The copy array only
        // grows: sizes 4096 then 2048 reuse the 4096-byte array, while a later 8192 replaces it.
        if (!endOfStream && buffer != null && bufferInfo.size > 0) {
            if (this.buffer == null || this.buffer.length < bufferInfo.size) {
                this.buffer = new byte[bufferInfo.size];
            }

            buffer.get(this.buffer, 0, bufferInfo.size);
            AudioTrack track = audioTrack;
            if (track != null) {
                track.write(this.buffer, 0, bufferInfo.size);
            }
            PositionListener positionListener = listener;
            if (positionListener != null) {
                positionListener.onPosition(currentPositionUs());
            }
        }
        // Reports false to the caller whatever was written.
        return false;
    }

    @Override
    boolean hasOutputEnded() {
        return false;
    }

    @Override
    long getLatencyUs() {
        return 0L;
    }

    @Override
    long getPosition() {
        return position;
    }

    @Override
    public long currentTimeUs() {
        return currentPositionUs();
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the same gain to the left and right channels, and does nothing once the track is
     * released.
     */
    public void setVolume(float volume) {
        AudioTrack track = audioTrack;
        if (track != null) {
            track.setStereoVolume(volume, volume);
        }
    }

    static interface PositionListener {
        void onPosition(long positionUs);

        void onEnd();
    }
}
