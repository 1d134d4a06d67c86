/*
 * Captures 16-bit PCM from the microphone on its own thread and passes each filled buffer to
 * native code through writeBufferCallBack. The constructor sizes the buffer, builds the
 * AudioRecord and starts the reader thread at once. The thread reads only while mStartFlag is set
 * and the recorder reports RECORDSTATE_RECORDING. A ReentrantLock is shared by the reader loop and
 * stop, so the recorder is never released in the middle of a read.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zaltatro.android.qmethod.pandoraex.c.a_2;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecordNative {
    private static final String TAG = AudioRecordNative.class.getSimpleName();
    AudioRecord mAudioRecord = null;
    Lock mLock = null;
    byte[] mAudioBuffer;
    int mMinBufferSize = 0;
    boolean mThreadFlag = false;
    boolean mStartFlag = false;
    Thread mThread = null;

    @SuppressWarnings("unused")
    long mNativeContext;

    public AudioRecordNative(int samplerate, int channels, int buffersizeInByte) {
        SVLog.i(TAG, String.format("samplerate [%d], channels [%d], buffersizeInByte [%d]",
                samplerate, channels, buffersizeInByte));

        // A channel count above one is recorded as stereo. One, zero or a negative count falls
        // back to mono.
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        if (channels > 1) {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }

        mMinBufferSize = AudioRecord.getMinBufferSize(samplerate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        if (buffersizeInByte > mMinBufferSize) { // 向上取整，取mMinBufferSize的整数倍
            // For example, a minimum of 3840 and a request of 8000 gives (8000 + 3839) / 3840 = 3,
            // so the buffer is 11520 bytes. A request at or below the minimum keeps the minimum.
            mMinBufferSize = (buffersizeInByte + mMinBufferSize - 1) / mMinBufferSize * mMinBufferSize;
        }

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, samplerate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize);
        mLock = new ReentrantLock();

        prepare();
    }

    private void prepare() {
        mThreadFlag = true;

        // Each read asks for this many bytes, which is the same size the AudioRecord was built
        // with.
        mAudioBuffer = new byte[mMinBufferSize];
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int bytesRead = 0;
                // The loop keeps running while mThreadFlag is set, even before start. Only stop
                // clears the flag and ends the thread.
                while (mThreadFlag) {
                    mLock.lock();

                    // The state check and the read both happen under mLock, so stop cannot release
                    // and null mAudioRecord between them.
                    if (mStartFlag && (mAudioRecord != null) && (mAudioRecord.getRecordingState()
                            == AudioRecord.RECORDSTATE_RECORDING)) {
                        bytesRead = mAudioRecord.read(mAudioBuffer, 0, mMinBufferSize);
                        // Zero and negative results, which are AudioRecord error codes, are not
                        // passed to native code.
                        if (bytesRead > 0) {
                            writeBufferCallBack(mAudioBuffer, bytesRead);
                        }
                        mLock.unlock();
                    } else {
                        mLock.unlock();
                    }
                }
            }
        });
        mThread.start();
    }

    private native int writeBufferCallBack(byte[] buffer, int buffsizeInBytes);

    private void start() {
        mStartFlag = true;
        if (mAudioRecord != null) {
            a_2.a(mAudioRecord);
        }
    }

    private void pause() {
        if (mAudioRecord != null) {
            mAudioRecord.stop();
        }
    }

    private void resume() {
        if (mAudioRecord != null) {
            a_2.a(mAudioRecord);
        }
    }

    private void stop() {
        // Clearing both flags ends the reader loop after its current pass. The lock is taken only
        // around release, so a read already in progress finishes first.
        mStartFlag = false;
        mThreadFlag = false;

        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mLock.lock();
            mAudioRecord.release();
            mAudioRecord = null;
            mLock.unlock();
        }
    }
}
