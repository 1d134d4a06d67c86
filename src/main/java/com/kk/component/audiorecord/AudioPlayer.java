/*
 * Plays queued 16-bit mono PCM at 44100 Hz through a streaming AudioTrack, normally on its own
 * thread. run waits half a second, then play copies chunks from the controller into the track
 * until stop sets the flag or the controller's queue is empty. Progress and the end state go to
 * the listener, judged against the length given to setmPlayLength.
 */
package com.kk.component.audiorecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class AudioPlayer implements Runnable, AudioConfig {
    private AudioControler mAudioControler;
    private IAudioPlayListener mAudioPlayListener;

    private AudioTrack mAudioTrack;

    /**
     * Each polled chunk is copied here before writing, so no chunk may be longer than bufferSize.
     */
    private short[] mBuffer;

    /**
     * Volatile so a stop call from another thread is seen by the play loop.
     */
    private volatile boolean isInterrupted;

    /**
     * Samples written since the last setmPlayLength; play never resets it, so it keeps growing
     * across calls.
     */
    private long mTotalPcmLength;

    private long mPlayLength;

    public AudioPlayer(AudioControler mAudioControler, int playBufferSize, int bufferSize) {
        this.mAudioControler = mAudioControler;
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                44100,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                playBufferSize,
                AudioTrack.MODE_STREAM);
        mBuffer = new short[bufferSize];
    }

    @Override
    public void run() {
        try {
            // An interrupted sleep is ignored and playback still starts.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        play();
    }

    public void setAudioPlayListener(IAudioPlayListener audioPlayListener) {
        this.mAudioPlayListener = audioPlayListener;
    }

    public void play() {
        isInterrupted = false;
        mAudioTrack.play();
        if (mAudioPlayListener != null) {
            mAudioPlayListener.onPlay();
        }
        /*
         * 播放
         */
        try {
            short[] audioData;
            while (!isInterrupted && !mAudioControler.isPlayDataEmpty()) {
                System.currentTimeMillis();
                audioData = mAudioControler.pollPlayData();

                if (audioData != null) {
                    System.arraycopy(audioData, 0, mBuffer, 0, audioData.length);
                    mAudioTrack.write(mBuffer, 0, audioData.length);
                    if (mAudioPlayListener != null) {
                        mTotalPcmLength += audioData.length;
                        // Seconds played, samples over the sample rate: 88200 samples give 2.0.
                        // The count only advances while a listener is set.
                        float duration = mTotalPcmLength / 44100f;
                        mAudioPlayListener.playDuration(duration);
                    }
                }
                System.currentTimeMillis();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mAudioTrack.stop();
            } catch (Exception e) {
            } finally {
                if (mAudioPlayListener != null) {
                    // Two bytes per 16-bit sample, so 1000 samples (2000 bytes) against an
                    // mPlayLength of 4000 reports onPause, not onStop.
                    if (mTotalPcmLength * 2 < mPlayLength) {
                        mAudioPlayListener.onPause();
                    } else {
                        mAudioPlayListener.onStop();
                    }
                }
            }
        }

    }

    public void stop() {
        isInterrupted = true;
    }

    public long getmPlayLength() {
        return mPlayLength;
    }

    public void setmPlayLength(long mPlayLength) {
        mTotalPcmLength = 0;
        this.mPlayLength = mPlayLength;
    }

    public interface IAudioPlayListener {
        void onPlay();

        void onPause();

        void playDuration(float durationAlready);

        void onStop();
    }

}
