/*
 * Plays background music during recording by decoding the first audio track of a media file into a
 * RecordAudioPlayback. Most public calls store settings and post a message to BgmActiveObj, and
 * its handler runs the extractor, decoder and playback work on the message thread. Decoding
 * advances one decodeAudioFrame call per DO_STH message, and each of those messages posts the next
 * one, until a pause is requested. pauseBgm blocks its caller on mPauseLock until the message
 * thread sets mPaused, and a full release also sets it so that waiters wake. PREPARE builds the
 * pipeline from the path and start position stored by setPlaySource.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.codec.AudioDecoder;
import com.zaltatro.shortvideo.media.player.codec.Decoders;
import com.zaltatro.shortvideo.media.player.codec.RecordAudioPlayback;
import com.zaltatro.shortvideo.media.utils.asyn.ActiveObject;

import java.io.IOException;

public class BgmManager implements IBgmManager {

    private static final String TAG = "BgmManager";
    /**
     * Means no audio track has been found yet. prepareInternal resets the index to this value and
     * returns early if it is still this value after scanning the tracks.
     */
    public static final int TRACK_INVALID = -1;

    private BgmActiveObj mBgmActiveObject;
    private MediaExtractor mMediaExtractor;

    private Decoders mDecoders;
    private RecordAudioPlayback mAudioPlayback;
    private String mSourcePath;
    private int mTrackIndex = TRACK_INVALID;
    private long mStartPositionUs;
    private long mAudioDurationMs;
    private float mPlaySpeed = 1F;

    // For Pause
    private final Object mPauseLock = new Object();
    /**
     * Written from caller threads by pauseBgm and startBgm and read on the message thread by
     * doSomething, so it is volatile.
     */
    private volatile boolean mPauseRequested;
    /**
     * Set to true on the message thread, or by a full release, to wake pauseBgm. doSomething
     * clears it whenever it runs with no pause requested.
     */
    private volatile boolean mPaused;

    public BgmManager() {
        mBgmActiveObject = new BgmActiveObj();
    }

    public class BgmActiveObj extends ActiveObject {
        public static final int START = 0;
        public static final int PREPARE = 1;
        public static final int DO_STH = 2;
        public static final int SEEK = 3;
        public static final int RELEASE = 4;
        public static final int PAUSE = 5;

        @Override
        public boolean handleMessage(Message msg) {
            // Maps each posted message code to its internal step on the message thread.
            switch (msg.what) {
                case START:
                    startInternal();
                    break;
                case PREPARE:
                    prepareInternal();
                    break;
                case DO_STH:
                    doSomething();
                    break;
                case SEEK:
                    // The position arrives in arg1 in milliseconds and is converted to
                    // microseconds. Playback is flushed before the decoders seek, and an
                    // IOException is only logged.
                    try {
                        if (mAudioPlayback != null)
                            mAudioPlayback.flush();

                        if (mDecoders != null)
                            mDecoders.seekTo(msg.arg1 * 1000L);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case RELEASE:
                    releaseInternal(true);
                    break;
                case PAUSE:
                    // Pauses playback, then calls doSomething if a pause is still requested, which
                    // sets mPaused and wakes pauseBgm. If startBgm cleared the request in the
                    // meantime, nothing is signalled here.
                    if (mAudioPlayback != null)
                        mAudioPlayback.pause(false);
                    if (mPauseRequested)
                        doSomething();
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        protected String threadName() {
            return TAG;
        }
    }

    @Override
    public long getAudioDurationMs() {
        // Returns 0 until the first PREPARE has created an extractor.
        if (mMediaExtractor == null)
            return 0;

        return mAudioDurationMs;
    }

    // SetPlaySource后，还需要重新调用PrepareInternal
    private void prepareInternal() {
        // Tears down any previous extractor, playback and decoders without quitting the message
        // thread, so a new source can be loaded.
        releaseInternal(false);
        mTrackIndex = TRACK_INVALID;
        mDecoders = null;
        mAudioPlayback = null;

        mMediaExtractor = new MediaExtractor();
        try {
            mMediaExtractor.setDataSource(mSourcePath);

            // Takes the first track whose MIME type starts with "audio". Its duration is converted
            // from microseconds to milliseconds, so 185000000 becomes 185000.
            for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mMediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                    mTrackIndex = i;
                    mAudioDurationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000L;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the source could not be opened or has no audio track, mDecoders and mAudioPlayback
        // stay null and later steps skip them.
        if (mTrackIndex == TRACK_INVALID)
            return;

        mMediaExtractor.selectTrack(mTrackIndex);
        mDecoders = new Decoders();
        mAudioPlayback = new RecordAudioPlayback();
        try {
            AudioDecoder audioDecoder = new AudioDecoder(mMediaExtractor, mTrackIndex, mAudioPlayback);
            mDecoders.addDecoder(audioDecoder);
            // Seeks to the start position, which is already in microseconds. The speed last chosen
            // by setPlaySpeed is applied before playback starts.
            mDecoders.seekTo(mStartPositionUs);

            mAudioPlayback.setPlaybackSpeed(mPlaySpeed);
            mAudioPlayback.play();
        } catch (Exception e) {
            SVLog.e(TAG, "cannot create audio decoder: " + e.getMessage());
            mAudioPlayback = null;
        }
    }

    @Override
    public void startBgm() {
        // Cleared before posting, so the START handler's doSomething resumes the decode loop
        // instead of signalling a pause.
        mPauseRequested = false;
        mBgmActiveObject.postMsg(BgmActiveObj.START);
    }

    private void startInternal() {
        if (mAudioPlayback != null)
            mAudioPlayback.play();

        doSomething();
    }

    @Override
    public void seekBgmTo(long positoinMs) {
        // The milliseconds are narrowed to int to fit arg1, so values above Integer.MAX_VALUE
        // wrap.
        mBgmActiveObject.postArgs(BgmActiveObj.SEEK, (int) positoinMs, 0);
    }

    @Override
    public void setPlaySource(String sourcePath, long startPositionMs) {
        mSourcePath = sourcePath;
        // Stored in microseconds for the seek in prepareInternal; 1500 ms becomes 1500000.
        mStartPositionUs = startPositionMs * 1000L;

        if (mBgmActiveObject != null)
            mBgmActiveObject.postMsg(BgmActiveObj.PREPARE);
    }

    @Override
    public void setPlaySpeed(int speed) {
        float playspeed;
        // 0.33  0.5 2.0 3.0
        switch (speed) {
            case 1:
                playspeed = 0.33F;
                break;
            case 2:
                playspeed = 0.5F;
                break;
            case 3:
                playspeed = 2.0F;
                break;
            case 4:
                playspeed = 3.0F;
                break;
            default:
                playspeed = 1.0F;
                break;
        }
        // Stored even when no playback exists yet, so that prepareInternal applies it later. An
        // IllegalStateException from the current playback is only logged.
        mPlaySpeed = playspeed;
        try {
            if (mAudioPlayback != null)
                mAudioPlayback.setPlaybackSpeed(playspeed);
        } catch (IllegalStateException e) {
            Log.d(TAG, "setPlaySpeed: " + e.getMessage());
        }
    }

    /**
     * Blocks the caller until doSomething on the message thread sees the request, or until a full
     * release has run. An interrupt is swallowed and the wait continues.
     */
    @Override
    public void pauseBgm() {
        // Set before posting, so both the PAUSE handler and any queued DO_STH see the request.
        mPauseRequested = true;
        if (mBgmActiveObject != null)
            mBgmActiveObject.postMsg(BgmActiveObj.PAUSE);

        synchronized (mPauseLock) {
            // The loop absorbs spurious wakeups. mPaused stays true until doSomething runs again
            // with no pause requested, so a second pauseBgm while paused returns at once.
            while (!mPaused) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public long getAudioPositionMs() {
        // Converts the playback's presentation time from microseconds to milliseconds.
        return mAudioPlayback == null ? 0L : mAudioPlayback.getCurrentPresentationTimeUs() / 1000L;
    }

    private void scheduleNext() {
        mBgmActiveObject.postMsg(BgmActiveObj.DO_STH);
    }

    /**
     * Decodes at most one frame and reposts itself, so other queued messages such as SEEK can run
     * between frames. When a pause is requested it returns without reposting, and the loop stays
     * stopped until START runs it again.
     */
    private void doSomething() {
        if (mPauseRequested) {
            // The mPaused check keeps repeated calls from signalling again. The flag is set inside
            // mPauseLock, so the waiter in pauseBgm cannot miss the notify.
            if (!mPaused) {
                synchronized (mPauseLock) {
                    mPaused = true;
                    mPauseLock.notifyAll();
                }
            }
            return;
        } else {
            mPaused = false;
        }

        if (mDecoders != null)
            mDecoders.decodeAudioFrame();

        scheduleNext();
    }

    @Override
    public void release() {
        mBgmActiveObject.postMsg(BgmActiveObj.RELEASE);
    }

    /**
     * With uninit false, used before loading a new source, the message thread keeps running. With
     * true, it also wakes any pauseBgm caller and quits the active object.
     */
    private void releaseInternal(boolean uninit) {
        if (mMediaExtractor != null)
            mMediaExtractor.release();

        if (mAudioPlayback != null)
            mAudioPlayback.stopAndRelease();

        if (mDecoders != null)
            mDecoders.release();

        if (uninit) {
            synchronized (mPauseLock) {
                mPaused = true;
                mPauseLock.notifyAll();
            }
            mBgmActiveObject.quit();
        }
    }
}
