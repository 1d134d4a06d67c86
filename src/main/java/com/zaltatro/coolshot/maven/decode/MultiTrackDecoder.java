/*
 * Plays several media files side by side, each kept under a caller-chosen index with its
 * extractor, sample reader, optional audio renderer and, once a Surface is set, a video renderer
 * clocked by that track's audio renderer when it has one. Most public methods post their work to
 * one private work thread, where track state is changed, and listener callbacks are posted to the
 * main thread. A stage byte moves from PREPARED to READY through syncTracks, back through
 * stopPlayback, and to RELEASED. Sources and surfaces are set while PREPARED, then syncTracks and
 * startPlayback run; a seek pauses all tracks and resumes them once every track has settled.
 */
package com.zaltatro.coolshot.maven.decode;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultiTrackDecoder implements AudioRenderer.Listener {
    public interface OnFrameListener {
        void onFrame(int index, long timeUs, int width, int height, int rotationDegrees);
    }

    public interface OnPositionListener {
        void onPosition(long timeUs);
    }

    public interface OnCompletionListener {
        void onCompleted();
    }

    public interface OnErrorListener {
        void onError(int index, int error);
    }

    public interface OnTrackEndListener {
        void onTrackEnded(int index);
    }

    // Stage flags live in the high byte, only one of them is set at a time.
    private final int FLAG_PREPARED = 1 << 8;
    private final int FLAG_READY = 1 << 9;
    private final int FLAG_RELEASED = 1 << 10;

    // State flags live in the low byte and may be combined.
    private final int FLAG_SEEKING = 1 << 0;
    private final int FLAG_PLAYING = 1 << 1;

    /**
     * Identity hash that names the work thread and keys the one decode looper that all sample
     * readers share.
     */
    private final int instanceHash;
    /**
     * Starts in the PREPARED stage with no state bits set.
     */
    private int flags = FLAG_PREPARED;
    private final SparseArray<TrackState> tracks = new SparseArray<>();
    /**
     * Kept per index so that a track opened later, or reopened, has its surface attached again in
     * setSources.
     */
    private final SparseArray<Surface> surfaces = new SparseArray<>();
    /**
     * One HandlerThread looper per key, created on first use; track indexes key the renderer
     * loopers and instanceHash keys the reader looper.
     */
    private final SparseArray<Looper> decodeLoopers = new SparseArray<>();

    private final Handler workHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnFrameListener frameListener;
    private OnPositionListener positionListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnTrackEndListener trackEndListener;

    /**
     * Last position passed on; onPosition uses it to drop updates closer than 50 ms.
     */
    private long lastPositionUs;
    /**
     * -1 means none; otherwise it holds the latest seek asked for while another is still settling.
     */
    private long pendingSeekUs = -1;
    /**
     * Tags the seek task so that a new seekTo can drop one that has not run yet.
     */
    private final Object seekToken = new Object();

    /**
     * When true, completion rewinds to 0 instead of notifying completionListener.
     */
    private boolean paused;

    /**
     * Only the low byte is kept, so stage flags cannot be added here: addFlags(FLAG_READY) ORs in
     * 0x200 & 0xff, which is 0.
     */
    private void addFlags(int flag) {
        flags |= flag & 0xff;
    }

    /**
     * True only when every bit of flag is set, so a stage test matches just that stage.
     */
    private boolean hasFlags(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Replaces the whole stage byte and keeps the state bits: with READY|PLAYING (0x202),
     * setHighFlags(FLAG_PREPARED) leaves 0x102.
     */
    private void setHighFlags(int flag) {
        flags &= ~0xff00;
        flags |= flag & 0xff00;
    }

    /**
     * Like addFlags, this touches only the low byte.
     */
    private void clearFlags(int flag) {
        flags &= ~(flag & 0xff);
    }

    /**
     * Releases and nulls the video renderer, audio renderer and sample reader; the extractor and
     * path stay on the track.
     */
    private void releaseTrack(TrackState track) {
        if (track.renderer != null) {
            track.renderer.release();
            track.renderer = null;
        }
        if (track.audioRenderer != null) {
            track.audioRenderer.release();
            track.audioRenderer = null;
        }
        if (track.sampleReader != null) {
            track.sampleReader.release();
            track.sampleReader = null;
        }
    }

    /**
     * Drops only the video renderer, which attachSurface does before building one for a new
     * surface.
     */
    private void releaseRenderer(TrackState track) {
        if (track.renderer != null) {
            track.renderer.release();
            track.renderer = null;
        }
    }

    /**
     * Each new key starts its own thread, named after the key, which runs until its looper is quit
     * in release or removeTrack.
     */
    private Looper getDecodeLooper(int index) {
        Looper looper = decodeLoopers.get(index);
        if (looper == null) {
            HandlerThread thread = new HandlerThread("HTD_DECODE_" + index);
            thread.start();
            looper = thread.getLooper();
            decodeLoopers.put(index, looper);
        }
        return looper;
    }

    /**
     * Returns 0 on success, or the code sent to reportError: 1001 when the extractor cannot open
     * the path, 1002 when the file has neither a video nor an audio track, and 1004 when no audio
     * decoder can be created. The extractor and reader are stored before the audio codec is built,
     * so on 1004 the caller still has a reader to release. No video renderer is built here;
     * attachSurface builds it.
     */
    private int openTrack(TrackState track) {
        TrackExtractor extractor;
        try {
            extractor = new TrackExtractor(track.path);
        } catch (IOException e) {
            e.printStackTrace();
            return 1001;
        }

        if (extractor.getVideoTrackIndex() == -1 && extractor.getAudioTrackIndex() == -1) {
            return 1002;
        }

        SampleReader reader = new SampleReader(extractor);
        reader.setLooper(getDecodeLooper(instanceHash));
        reader.open();

        track.extractor = extractor;
        track.sampleReader = reader;

        // A null format means no audio renderer for the track, so its video renderer later falls
        // back to elapsed wall time.
        MediaFormat audioFormat = extractor.getTrackFormat();
        if (audioFormat != null) {
            CodecWrapper audioCodec;
            try {
                audioCodec = new CodecWrapper(audioFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                e.printStackTrace();
                return 1004;
            }
            audioCodec.configure(audioFormat);
            track.audioRenderer = new AudioRenderer(audioCodec, reader, audioFormat);
        }

        return 0;
    }

    /**
     * Rebuilds the video renderer for one index: the old renderer is released first, then a
     * decoder for the extractor's selected format is configured to draw into the surface. Nothing
     * is built when the track is missing or has no extractor or selected format, and a decoder
     * that cannot be created is reported as 1003.
     */
    private void attachSurface(final int index, final Surface surface) {
        final TrackState track = tracks.get(index);
        if (track != null) {
            releaseRenderer(track);
            if (track.extractor != null) {
                MediaFormat mediaFormat = track.extractor.getSelectedFormat();
                if (mediaFormat != null) {
                    CodecWrapper codec;
                    try {
                        codec = new CodecWrapper(mediaFormat.getString(MediaFormat.KEY_MIME));
                    } catch (IOException e) {
                        e.printStackTrace();
                        reportError(index, 1003);
                        return;
                    }
                    codec.configureWithSurface(mediaFormat, surface);
                    // The audio renderer serves as this renderer's Clock, keeping video in step
                    // with audio; when it is null, ClockedRenderer uses an ElapsedClock.
                    ClockedRenderer videoRenderer = new ClockedRenderer(codec, track.sampleReader, track.audioRenderer);
                    videoRenderer.start(new Renderer.Callback() {
                        @Override
                        public void onFinished() {
                            // The listener is checked again on the main thread because it may be
                            // cleared between the post and the run.
                            if (trackEndListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (trackEndListener != null) {
                                            trackEndListener.onTrackEnded(index);
                                        }
                                    }
                                });
                            }
                        }
                    }, 0);
                    track.renderer = videoRenderer;
                }
            }
        }
    }

    /**
     * Starts the work thread that runs every posted task in order; release quits it.
     */
    public MultiTrackDecoder() {
        instanceHash = hashCode();
        HandlerThread thread = new HandlerThread("HTD-" + instanceHash);
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public void setFrameListener(OnFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setPositionListener(OnPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setTrackEndListener(OnTrackEndListener trackEndListener) {
        this.trackEndListener = trackEndListener;
    }

    /**
     * The listener is read when the task runs on the main thread, not when the error is posted.
     */
    private void reportError(final int index, final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(index, error);
                }
            }
        });
    }

    /**
     * Receives positions from the longest audio track through the listener set in syncTracks, and
     * handles them on the work thread.
     */
    @Override
    public void onPosition(final long timeUs) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Throttles to 50 ms steps: with lastPositionUs at 1,000,000, 1,030,000 is dropped
                // and 1,050,000 goes through. While seeking, the value is recorded but not
                // reported.
                if (Math.abs(timeUs - lastPositionUs) >= 50000) {
                    if (!hasFlags(FLAG_SEEKING)) {
                        if (positionListener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (positionListener != null) {
                                        positionListener.onPosition(timeUs);
                                    }
                                }
                            });
                        }
                    }
                    lastPositionUs = timeUs;
                }
            }
        });
    }

    /**
     * Called when the longest audio track ends: after setPaused(true) the decoder seeks back to 0,
     * and otherwise completion is posted to the main thread.
     */
    @Override
    public void onCompleted() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    seekTo(0);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (completionListener != null) {
                                completionListener.onCompleted();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps one pair in a map so it takes the same path as setSources; a null path removes the
     * track.
     */
    public void setSource(int index, String path) {
        HashMap<Integer, String> sources = new HashMap<>();
        sources.put(index, path);
        setSources(sources);
    }

    /**
     * Applies each index and path pair on the work thread, but only in the PREPARED stage, so
     * calls made after syncTracks and before stopPlayback are dropped. An empty map posts nothing.
     */
    public void setSources(final HashMap<Integer, String> sources) {
        if (sources.isEmpty()) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasFlags(FLAG_PREPARED)) {
                    return;
                }
                for (final Map.Entry<Integer, String> entry : sources.entrySet()) {
                    int index = entry.getKey();

                    int trackIndex = tracks.indexOfKey(index);
                    TrackState track = null;
                    if (trackIndex >= 0) {
                        track = tracks.valueAt(trackIndex);
                    }
                    String path = entry.getValue();
                    // A null path releases and removes the track at that index.
                    if (path == null) {
                        if (track != null) {
                            releaseTrack(track);
                        }
                        if (trackIndex >= 0) {
                            tracks.removeAt(trackIndex);
                        }
                        continue;
                    }

                    File file = new File(path);
                    // A missing file is reported as 1005 and leaves any track already at this
                    // index unchanged.
                    if (!file.exists()) {
                        reportError(index, 1005);
                        continue;
                    }

                    if (track == null) {
                        track = new TrackState();
                        tracks.put(index, track);
                    }

                    // openTrack always builds a new reader and audio renderer, so the old ones
                    // are released before every reload.
                    if (track.path != null) {
                        releaseTrack(track);
                    }
                    track.path = path;
                    track.lastModified = file.lastModified();
                    track.fileLength = file.length();

                    final TrackState finalTrack = track;
                    int error = openTrack(finalTrack);
                    // Any opening failure drops the whole track, including a reader opened before
                    // the failure.
                    if (error > 0) {
                        reportError(index, error);
                        releaseTrack(finalTrack);
                        tracks.remove(index);
                        continue;
                    }

                    // A surface set before this source was given is attached now.
                    Surface surface = surfaces.get(index);
                    if (surface != null) {
                        attachSurface(index, surface);
                    }
                    // Reports the opened file's current time, size and rotation to the frame
                    // listener on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (frameListener != null) {
                                TrackExtractor extractor = finalTrack.extractor;
                                frameListener.onFrame(entry.getKey(), extractor.getCurrentTimeUs(), extractor.getWidth(), extractor.getHeight(), extractor.getRotation());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On the work thread, and only while PREPARED, moves every reader onto the shared looper and
     * each track's renderers onto that index's looper. It also detaches audio listeners, realigns
     * tracks that have a start offset, picks the track with the longest audio to drive position
     * and completion, then enters READY. With immediately set, startPlayback is called from this
     * task, and it queues its own task after it.
     */
    public void syncTracks(final boolean immediately) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_PREPARED)) {
                    TrackState longestTrack = null;
                    long audioDuration = 0;
                    for (int i = 0; i < tracks.size(); i++) {
                        int index = tracks.keyAt(i);
                        Looper looper = getDecodeLooper(index);
                        final TrackState track = tracks.valueAt(i);
                        if (track.sampleReader != null) {
                            track.sampleReader.setLooper(getDecodeLooper(instanceHash));
                            if (track.audioRenderer != null) {
                                track.audioRenderer.setLooper(looper);
                                track.audioRenderer.setListener(null);
                                // The comparison is strict: among equal durations the first in
                                // index order wins, and a track with no audio duration is never
                                // picked.
                                if (track.getAudioDurationUs() > audioDuration) {
                                    audioDuration = track.getAudioDurationUs();
                                    longestTrack = track;
                                }
                            }
                            if (track.renderer != null) {
                                track.renderer.setLooper(looper);
                            }
                            // A track with a start offset is seeked to 0 in two steps, the reader
                            // first and then its renderers once the reader is ready; a pending
                            // seek recorded on the track is then passed to its renderers.
                            if (track.getStartOffsetUs() > 0) {
                                track.seek(0, new SampleReader.Callback() {
                                    @Override
                                    public void onReady() {
                                        track.seek(0, (Renderer.Callback) null);
                                    }
                                });
                                long position = track.getPendingSeekUs();
                                if (position >= 0) {
                                    if (track.audioRenderer != null) {
                                        track.audioRenderer.seekTo(position);
                                    }
                                    if (track.renderer != null) {
                                        track.renderer.seekTo(position);
                                    }
                                }
                            }
                        }
                    }
                    if (longestTrack != null) {
                        final TrackState finalLongestTrack = longestTrack;
                        longestTrack.audioRenderer.setListener(new AudioRenderer.Listener() {
                            @Override
                            public void onPosition(long timeUs) {
                                // The position is shifted by the track's start offset and clamped
                                // at 0: with an offset of 200,000, 150,000 reports 0 and 500,000
                                // reports 300,000.
                                long time = Math.max(timeUs - finalLongestTrack.getStartOffsetUs(), 0);
                                MultiTrackDecoder.this.onPosition(time);
                            }

                            @Override
                            public void onCompleted() {
                                MultiTrackDecoder.this.onCompleted();
                            }
                        });
                    }

                    setHighFlags(FLAG_READY);
                }
                if (immediately) {
                    startPlayback();
                }
            }
        });
    }

    /**
     * Starts tracks only from READY when not already playing. During a seek the tracks stay paused
     * but PLAYING is still set, so onSeekSettled starts them when the seek ends.
     */
    public void startPlayback() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_READY) && !hasFlags(FLAG_PLAYING)) {
                    if (!hasFlags(FLAG_SEEKING)) {
                        for (int i = 0; i < tracks.size(); i++) {
                            tracks.valueAt(i).start();
                        }
                    }
                    addFlags(FLAG_PLAYING);
                }
            }
        });
    }

    /**
     * Has an effect only while READY and playing; the stage stays READY, so startPlayback can
     * resume.
     */
    public void pausePlayback() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_READY) && hasFlags(FLAG_PLAYING)) {
                    for (int i = 0; i < tracks.size(); i++) {
                        tracks.valueAt(i).pause();
                    }
                    clearFlags(FLAG_PLAYING);
                }
            }
        });
    }

    /**
     * Pauses if needed and returns to PREPARED, which lets setSources and syncTracks run again.
     */
    public void stopPlayback() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_READY)) {
                    if (hasFlags(FLAG_PLAYING)) {
                        for (int i = 0; i < tracks.size(); i++) {
                            tracks.valueAt(i).pause();
                        }
                        clearFlags(FLAG_PLAYING);
                    }
                    setHighFlags(FLAG_PREPARED);
                }
            }
        });
    }

    /**
     * Runs once: it releases every track and quits each decode looper through a task posted to
     * that looper, so work already queued there runs first. It then marks RELEASED and quits the
     * work looper, after which newly posted tasks do not run.
     */
    public void release() {
        workHandler.post(new Runnable() {
            @RequiresApi(api = 23)
            @Override
            public void run() {
                if (!hasFlags(FLAG_RELEASED)) {
                    for (int i = 0; i < tracks.size(); i++) {
                        TrackState track = tracks.valueAt(i);
                        track.release();
                        releaseTrack(track);
                    }
                    for (int i = 0; i < decodeLoopers.size(); i++) {
                        final Looper looper = decodeLoopers.valueAt(i);
                        new Handler(looper).post(new Runnable() {
                            @Override
                            public void run() {
                                looper.quit();
                            }
                        });
                    }
                    decodeLoopers.clear();
                    setHighFlags(FLAG_RELEASED);
                    workHandler.getLooper().quit();
                }
            }
        });
    }

    public void seekTo(final long timeUs) {
        // Only the newest of several quick seekTo calls runs, because an earlier seek task still
        // queued is removed. postAtTime with the current uptime queues it like post, but tagged
        // with seekToken.
        workHandler.removeCallbacksAndMessages(seekToken);
        workHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Reported here, because onPosition only posts and would run after FLAG_SEEKING
                // is set below.
                lastPositionUs = timeUs;
                if (positionListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (positionListener != null) {
                                positionListener.onPosition(timeUs);
                            }
                        }
                    });
                }

                // All tracks pause before seeking; onSeekSettled restarts them only if PLAYING is
                // set.
                for (int i = 0; i < tracks.size(); i++) {
                    tracks.valueAt(i).pause();
                }
                // A seek during a seek is kept in pendingSeekUs, replacing any earlier pending
                // value, and onSeekSettled runs it after the current one.
                if (!hasFlags(FLAG_SEEKING)) {
                    seekTracks(timeUs);
                    // The flag is added after seekTracks returns; onSeekSettled only posts, so its
                    // check still sees the flag set.
                    addFlags(FLAG_SEEKING);
                } else {
                    pendingSeekUs = timeUs;
                }
            }
        }, seekToken, SystemClock.uptimeMillis());
    }

    /**
     * Seeks each track that has a reader in two steps: the reader moves first, and once it reports
     * ready the renderers are seeked on the work thread. Each renderer that finishes calls
     * onSeekSettled, which waits until no track is busy. With no readers at all the seek settles
     * at once.
     */
    private void seekTracks(final long timeUs) {
        boolean waiting = false;
        for (int i = 0; i < tracks.size(); i++) {
            final TrackState track = tracks.valueAt(i);
            if (track.sampleReader != null) {
                waiting = true;
                track.seek(timeUs, new SampleReader.Callback() {
                    @Override
                    public void onReady() {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                track.seek(timeUs, new Renderer.Callback() {
                                    @Override
                                    public void onFinished() {
                                        onSeekSettled();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
        if (!waiting) {
            onSeekSettled();
        }
    }

    /**
     * Runs on the work thread and does nothing unless seeking, and any busy track ends it early
     * until a later finished callback checks again. A pending seek starts next without leaving the
     * seeking state; otherwise tracks restart if READY and PLAYING, and FLAG_SEEKING is cleared.
     */
    private void onSeekSettled() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_SEEKING)) {
                    for (int i = 0; i < tracks.size(); i++) {
                        TrackState track = tracks.valueAt(i);
                        if (track.isBusy()) {
                            return;
                        }
                    }
                    if (pendingSeekUs != -1) {
                        seekTracks(pendingSeekUs);
                        pendingSeekUs = -1;
                    } else {
                        if (hasFlags(FLAG_READY) && hasFlags(FLAG_PLAYING)) {
                            for (int i = 0; i < tracks.size(); i++) {
                                tracks.valueAt(i).start();
                            }
                        }
                        clearFlags(FLAG_SEEKING);
                    }
                }
            }
        });
    }

    /**
     * Written directly on the caller's thread rather than posted; only onCompleted reads it.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Ignored for indexes with no track or no audio renderer.
     */
    public void setVolume(final int index, final float value) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrackState track = tracks.get(index);
                if (track != null && track.audioRenderer != null) {
                    track.audioRenderer.setVolume(value);
                }
            }
        });
    }

    /**
     * Releases the track's parts, quits its renderer looper through a task posted to that looper,
     * and forgets both; the surface stored for the index is kept.
     */
    public void removeTrack(final int index) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrackState track = tracks.get(index);
                if (track != null) {
                    releaseTrack(track);
                }
                final Looper looper = decodeLoopers.get(index);
                if (looper != null) {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                }
                tracks.remove(index);
                decodeLoopers.remove(index);
            }
        });
    }

    /**
     * Stores the surface and rebuilds the video renderer only when it differs by identity from the
     * stored one; a surface set before its track exists is attached later in setSources.
     */
    public void setSurface(final int index, final Surface surface) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final Surface existingSurface = surfaces.get(index);
                if (existingSurface != surface) {
                    surfaces.put(index, surface);
                    attachSurface(index, surface);
                }
            }
        });
    }
}
