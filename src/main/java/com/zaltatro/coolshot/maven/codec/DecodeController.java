/*
 * Plays several media files side by side, each keyed by an int index with its own Pipeline of
 * extractor, track feeder, audio renderer and surface-bound video decoder. Most public calls post
 * their work to one work thread, which owns the slot, surface and looper maps and the state flags;
 * listener callbacks are posted to the main thread, except onDecodeFinished. The expected order is
 * loadSources and setSurface while READY, then restartDecoders to wire loopers and the position
 * source and enter STARTED, then play, pause and seekTo; reset returns to READY and destroy ends
 * the work thread.
 */
package com.zaltatro.coolshot.maven.codec;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DecodeController implements AudioRenderer.PositionListener {

    /**
     * The high byte holds one lifecycle state (READY, STARTED or RELEASED), replaced as a whole by
     * setHighFlags; the low byte holds BUFFERING and PLAYING, which addFlags and clearFlags change
     * independently.
     */
    private final int FLAG_READY = 1 << 8;
    private final int FLAG_STARTED = 2 << 8;
    private final int FLAG_RELEASED = 4 << 8;
    private final int FLAG_BUFFERING = 1;
    private final int FLAG_PLAYING = 2;

    /**
     * Also used as a looper key, so every slot's TrackFeeder shares one decode thread, while audio
     * renderers and video decoders get a thread per index.
     */
    private final int instanceId = this.hashCode();
    private OnFrameInfoListener frameInfoListener;
    private int stateFlags = FLAG_READY;

    /**
     * All three maps are read and changed only on the work thread.
     */
    private final SparseArray<Pipeline> slots = new SparseArray<>();
    private final SparseArray<Surface> surfaces = new SparseArray<>();
    private final SparseArray<Looper> loopers = new SparseArray<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler workHandler;

    public DecodeController() {
        HandlerThread handlerThread = new HandlerThread("HTD-" + this.hashCode());
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only the low byte is kept, so lifecycle flags cannot be added here; e.g.
     * addFlags(FLAG_STARTED) ORs in 0x200 & 0xff = 0 and changes nothing.
     */
    private void addFlags(int flags) {
        stateFlags = (flags & 0xff) | stateFlags;
    }

    /**
     * True only when every bit of flags is set; for a high flag this tests the current lifecycle
     * state.
     */
    private boolean hasFlags(int flags) {
        return (stateFlags & flags) == flags;
    }

    /**
     * Replaces the whole high byte and keeps the low byte, so switching from READY to STARTED
     * keeps BUFFERING and PLAYING.
     */
    private void setHighFlags(int flags) {
        stateFlags = (flags & 0xff00) | (stateFlags & (~0xff00));
    }

    private void clearFlags(int flags) {
        stateFlags = (~(flags & 0xff)) & stateFlags;
    }

    /**
     * Releases the video decoder first, then the audio track, then the feeder; the extractor and
     * path stay on the pipe.
     */
    private void releaseSlot(Pipeline pipe) {
        if (pipe.extraRenderer != null) {
            pipe.extraRenderer.release();
            pipe.extraRenderer = null;
        }
        if (pipe.audioRenderer != null) {
            pipe.audioRenderer.releaseTrack();
            pipe.audioRenderer = null;
        }
        if (pipe.videoRenderer != null) {
            pipe.videoRenderer.release();
            pipe.videoRenderer = null;
        }
    }

    /**
     * Drops only the video decoder, so bindSurface can build a new one for another surface while
     * the feeder and audio renderer stay.
     */
    private void releaseDecoder(Pipeline pipe) {
        if (pipe.extraRenderer != null) {
            pipe.extraRenderer.release();
            pipe.extraRenderer = null;
        }
    }

    /**
     * Creates one HandlerThread per key on first use and caches its looper; removeSource and
     * destroy quit them.
     */
    private Looper getDecodeLooper(int index) {
        Looper looper = loopers.get(index);
        if (looper == null) {
            HandlerThread thread = new HandlerThread("HTD_DECODE_" + index);
            thread.start();
            looper = thread.getLooper();
            loopers.put(index, looper);
        }
        return looper;
    }

    /**
     * Returns 0 on success or an error code: 1001 if the extractor cannot open the path, 1002 if
     * it has neither an audio nor a video track, 1004 if the audio decoder cannot be created. On
     * 1004 the extractor and feeder are already set on the pipe, so the caller must release it.
     * The video decoder is not made here but by bindSurface, once a surface exists.
     */
    private int openSlot(Pipeline pipe) {
        MediaSource2 extractor = null;
        try {
            extractor = new MediaSource2(pipe.path);
        } catch (IOException e) {
            e.printStackTrace();
            return 1001;
        }
        if (extractor.getAudioTrack() == -1 && extractor.getVideoTrack() == -1) {
            return 1002;
        }
        TrackFeeder feeder = new TrackFeeder(extractor);
        // The feeder runs on the shared looper keyed by instanceId.
        feeder.setLooper(getDecodeLooper(this.instanceId));
        feeder.start();
        pipe.extractor = extractor;
        pipe.videoRenderer = feeder;
        MediaFormat audioFormat = extractor.getAudioFormat();
        if (audioFormat != null) {
            VideoDecoder audioDecoder = null;
            try {
                // Audio uses the same MediaCodec wrapper, configured without a surface.
                audioDecoder = new VideoDecoder(audioFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                e.printStackTrace();
                return 1004;
            }
            audioDecoder.configure(audioFormat);
            pipe.audioRenderer = new AudioRenderer(audioDecoder, feeder, audioFormat);
        }
        return 0;
    }

    /**
     * Rebuilds the slot's video decoder for the given surface; does nothing if the slot or its
     * extractor is missing or the file has no video track. Reports 1003 if the decoder cannot be
     * created.
     */
    private void bindSurface(final int index, final Surface surface) {
        Pipeline pipe = slots.get(index);
        if (pipe != null) {
            releaseDecoder(pipe);
            if (pipe.extractor != null) {
                MediaFormat videoFormat = pipe.extractor.getVideoFormat();
                if (videoFormat != null) {
                    VideoDecoder innerDecoder = null;
                    try {
                        innerDecoder = new VideoDecoder(videoFormat.getString(MediaFormat.KEY_MIME));
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyError(index, 1003);
                        return;
                    }
                    innerDecoder.configure(videoFormat, surface);
                    // The audio renderer is passed as the ClockSource, so video is paced by audio;
                    // when the slot has no audio it is null and ClockedDecoder falls back to
                    // system time.
                    ClockedDecoder decoderClock = new ClockedDecoder(innerDecoder, pipe.videoRenderer, pipe.audioRenderer);
                    decoderClock.start(new DecoderBase.OnRenderedListener() {
                        @Override
                        public void onRendered() {
                            // onDecodeFinished is delivered on the work thread, not the main
                            // thread, and the listener is checked again when the post runs.
                            if (decodedListener != null) {
                                workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (DecodeController.this.decodedListener != null) {
                                            DecodeController.this.decodedListener.onDecodeFinished(index);
                                        }
                                    }
                                });
                            }
                        }
                    }, 0L);
                    pipe.extraRenderer = decoderClock;
                }
            }
        }
    }

    /**
     * These fields are assigned on the caller's thread and read on the work and main threads at
     * delivery time.
     */
    private OnPositionListener positionListener;
    private OnEndListener endListener;
    private OnErrorListener2 errorListener;
    private OnDecodedListener decodedListener;

    public void setFrameInfoListener(OnFrameInfoListener frameInfoListener) {
        this.frameInfoListener = frameInfoListener;
    }

    public void setPositionListener(OnPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setEndListener(OnEndListener endListener) {
        this.endListener = endListener;
    }

    public void setErrorListener(OnErrorListener2 errorListener) {
        this.errorListener = errorListener;
    }

    public void setDecodedListener(OnDecodedListener decodedListener) {
        this.decodedListener = decodedListener;
    }

    /**
     * Posts to the main thread and reads the listener only when the post runs, so a listener set
     * in between still receives it.
     */
    private void notifyError(final int index, final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DecodeController.this.errorListener != null) {
                    DecodeController.this.errorListener.onError(index, what);
                }
            }
        });
    }

    /**
     * Last position reported or seek target, touched only on the work thread; used to throttle
     * onPosition.
     */
    private long lastPositionUs;

    /**
     * Called by the audio renderer chosen in restartDecoders. A position within 50 ms of the last
     * one is dropped; e.g. with last 1,000,000 us, 1,030,000 is dropped and 1,060,000 passes.
     * While buffering the position is not forwarded but still stored, so the throttle follows it.
     */
    @Override
    public void onPosition(final long positionUs) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Math.abs(positionUs - lastPositionUs) < 50 * 1000) {
                    return;
                }
                if (!hasFlags(FLAG_BUFFERING) && positionListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DecodeController.this.positionListener != null) {
                                DecodeController.this.positionListener.onPosition(positionUs);
                            }
                        }
                    });
                }
                lastPositionUs = positionUs;
            }
        });
    }

    /**
     * End of the position source's stream: if setPaused(true) was set, playback seeks back to 0
     * and no end event is sent; otherwise endListener gets onEnd on the main thread.
     */
    @Override
    public void onEnd() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    seekTo(0);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (endListener != null) {
                                endListener.onEnd();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads one source through loadSources; a null source removes the slot.
     */
    public void loadSource(int index, String source) {
        HashMap<Integer, String> map = new HashMap<>();
        map.put(index, source);
        loadSources(map);
    }

    /**
     * Each entry loads, reloads or, for a null value, removes the slot at its key. An empty map
     * returns before anything is posted. The map is read later on the work thread, so changes made
     * to it before the post runs are seen.
     */
    public void loadSources(final HashMap<Integer, String> sources) {
        if (sources.isEmpty()) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sources are loaded only in the READY state; after restartDecoders they are
                // ignored until reset.
                if (!hasFlags(FLAG_READY)) {
                    return;
                }
                for (Map.Entry<Integer, String> entry : sources.entrySet()) {
                    int index = entry.getKey();
                    int slotIndex = slots.indexOfKey(index);
                    Pipeline pipe = null;
                    if (slotIndex >= 0) {
                        pipe = slots.valueAt(slotIndex);
                    }
                    String nextSource = entry.getValue();
                    if (nextSource == null) {
                        if (pipe != null) {
                            releaseSlot(pipe);
                        }
                        if (slotIndex >= 0) {
                            slots.removeAt(slotIndex);
                        }
                    } else {
                        File file = new File(nextSource);
                        // A missing file reports 1005 and leaves any existing slot as it was.
                        if (!file.exists()) {
                            notifyError(index, 1005);
                        } else {
                            if (pipe == null) {
                                pipe = new Pipeline();
                                slots.put(index, pipe);
                            }
                            // Here endTimeUs holds the file's lastModified and startOffset holds
                            // its length. The old renderers are released before every reload,
                            // since openSlot always creates new ones.
                            if (pipe.path != null) {
                                releaseSlot(pipe);
                            }
                            pipe.path = nextSource;
                            pipe.endTimeUs = file.lastModified();
                            pipe.startOffset = file.length();
                            // Copied into a local that does not change, so the main-thread post
                            // below can capture it.
                            Pipeline readyPipe = pipe;
                            int errcode = openSlot(pipe);
                            // On failure the slot is released and removed from the map, and
                            // listeners get the code on the main thread.
                            if (errcode > 0) {
                                notifyError(index, errcode);
                                releaseSlot(pipe);
                                slots.remove(index);
                                continue;
                            }
                            // If setSurface came first, the stored surface gets a video decoder
                            // now; otherwise setSurface builds it later.
                            Surface surface = surfaces.get(index);
                            if (surface != null) {
                                bindSurface(index, surface);
                            }
                            // Frame info is read from the extractor on the main thread and sent
                            // whether or not a surface is bound.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (frameInfoListener != null) {
                                        MediaSource2 extractor = readyPipe.extractor;
                                        frameInfoListener.onFrameInfo(index,
                                                extractor.getDurationUs(), extractor.getWidth(),
                                                extractor.getHeight(), extractor.getRotation());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Only in READY does this spread each slot's parts across loopers, pick the position source
     * and enter STARTED. The play step runs whatever state was reached, since play posts its own
     * check.
     */
    public void restartDecoders(final boolean play) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_READY)) {
                    Pipeline audioPipe = null;
                    long maxLength = 0;
                    for (int i = 0; i < slots.size(); i++) {
                        int index = slots.keyAt(i);
                        // Per-index looper for audio and video decoding; the feeder goes on the
                        // shared instanceId looper.
                        Looper looper = getDecodeLooper(index);
                        Pipeline pipe = slots.valueAt(i);
                        if (pipe.videoRenderer != null) {
                            pipe.videoRenderer.setLooper(getDecodeLooper(instanceId));
                            if (pipe.audioRenderer != null) {
                                pipe.audioRenderer.setLooper(looper);
                                // Listeners on all audio renderers are cleared so only the one
                                // chosen below reports position and end.
                                pipe.audioRenderer.setListener(null);
                                // The slot with audio and the largest getReadableUs becomes the
                                // position source; a tie keeps the earlier slot, and a slot with
                                // zero readable time is never chosen.
                                if (pipe.getReadableUs() > maxLength) {
                                    maxLength = pipe.getReadableUs();
                                    audioPipe = pipe;
                                }
                            }
                            if (pipe.extraRenderer != null) {
                                pipe.extraRenderer.setLooper(looper);
                            }

                            // A slot with a positive offset seeks its video to 0 and, when that is
                            // done, every part to 0; when getEndUs is not negative the audio
                            // renderer and video decoder are also sent to that value.
                            if (pipe.getOffsetUs() > 0) {
                                final Pipeline finalPipe = pipe;
                                pipe.seekVideo(0, new TrackFeeder.OnSeekDoneListener() {
                                    @Override
                                    public void onSeekDone() {
                                        finalPipe.seekAll(0, null);
                                    }
                                });
                                long seekOffset = pipe.getEndUs();
                                if (seekOffset >= 0) {
                                    if (pipe.audioRenderer != null) {
                                        pipe.audioRenderer.seekTo(seekOffset);
                                    }
                                    if (pipe.extraRenderer != null) {
                                        pipe.extraRenderer.seekTo(seekOffset);
                                    }
                                }
                            }
                        }
                    }
                    if (audioPipe != null) {
                        final Pipeline finalAudioPipe = audioPipe;
                        audioPipe.audioRenderer.setListener(new AudioRenderer.PositionListener() {
                            @Override
                            public void onPosition(long diffUs) {
                                // The offset is subtracted and the result clamped at 0; e.g.
                                // 2,000,000 us with offset 500,000 gives 1,500,000, and 300,000
                                // gives 0.
                                long currentPosition = Math.max(diffUs - finalAudioPipe.getOffsetUs(), 0);
                                DecodeController.this.onPosition(currentPosition);
                            }

                            @Override
                            public void onEnd() {
                                DecodeController.this.onEnd();
                            }
                        });
                    }
                    // Replaces READY, so further loadSources calls are ignored.
                    setHighFlags(FLAG_STARTED);
                }
                if (play) {
                    play();
                }
            }
        });
    }

    /**
     * Needs STARTED and not already PLAYING. While a seek is buffering the renderers are not
     * started here; PLAYING is still set so finishSeekIfReady starts them when the seek completes.
     */
    public void play() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasFlags(FLAG_STARTED) || hasFlags(FLAG_PLAYING)) {
                    return;
                }
                if (!hasFlags(FLAG_BUFFERING)) {
                    for (int i = 0; i < slots.size(); i++) {
                        Pipeline pipe = slots.valueAt(i);
                        pipe.startAll();
                    }
                }
                addFlags(FLAG_PLAYING);
            }
        });
    }

    /**
     * Needs STARTED and PLAYING; pauses every slot's renderers and clears PLAYING.
     */
    public void pause() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasFlags(FLAG_STARTED) || !hasFlags(FLAG_PLAYING)) {
                    return;
                }
                for (int i = 0; i < slots.size(); i++) {
                    Pipeline pipe = slots.valueAt(i);
                    pipe.pauseRenderers();
                }
                clearFlags(FLAG_PLAYING);
            }
        });
    }

    /**
     * From STARTED only: pauses if playing and goes back to READY, so sources can be loaded and
     * restartDecoders run again. BUFFERING is left as it is.
     */
    public void reset() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasFlags(FLAG_STARTED)) {
                    return;
                }
                if (hasFlags(FLAG_PLAYING)) {
                    for (int i = 0; i < slots.size(); i++) {
                        Pipeline pipe = slots.valueAt(i);
                        pipe.pauseRenderers();
                    }
                    clearFlags(FLAG_PLAYING);
                }
                setHighFlags(FLAG_READY);
            }
        });
    }

    /**
     * Runs once: stops and releases every slot, then quits each decode looper by posting quit to
     * it, so work already queued there runs first. The work looper is quit last, so work posted by
     * any later public call never runs.
     */
    public void destroy() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasFlags(FLAG_RELEASED)) {
                    return;
                }
                for (int i = 0; i < slots.size(); i++) {
                    Pipeline pipe = slots.valueAt(i);
                    pipe.stopRenderers();
                    releaseSlot(pipe);
                }
                for (int i = 0; i < loopers.size(); i++) {
                    final Looper looper = loopers.valueAt(i);
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                }
                loopers.clear();
                setHighFlags(FLAG_RELEASED);
                workHandler.getLooper().quit();
            }
        });
    }

    /**
     * Seek target that arrived while buffering; -1 means none. Only the newest one is kept.
     */
    private long pendingSeekUs = -1;
    /**
     * Tag on queued seek runnables, so removeCallbacksAndMessages drops only those.
     */
    private final Object seekToken = new Object();

    /**
     * Seeks are coalesced. A seek still queued is removed, so only the newest target runs.
     * The target is posted to the position listener before the buffering flag is set, so it is
     * reported at once.
     */
    public void seekTo(final long positionUs) {
        workHandler.removeCallbacksAndMessages(seekToken);
        workHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Setting lastPositionUs to the target makes onPosition drop audio positions
                // within 50 ms of it.
                lastPositionUs = positionUs;
                if (positionListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (DecodeController.this.positionListener != null) {
                                DecodeController.this.positionListener.onPosition(positionUs);
                            }
                        }
                    });
                }
                // All renderers pause before seeking; finishSeekIfReady restarts them if still
                // PLAYING.
                for (int i = 0; i < slots.size(); i++) {
                    Pipeline pipe = slots.valueAt(i);
                    pipe.pauseRenderers();
                }
                // One seek runs at a time: while BUFFERING the target is stored and run by
                // finishSeekIfReady once the running seek ends; e.g. seeks to 2 s, 5 s and 8 s in
                // a row run 2 s, then 8 s.
                if (!hasFlags(FLAG_BUFFERING)) {
                    seekSlots(positionUs);
                    addFlags(FLAG_BUFFERING);
                } else {
                    pendingSeekUs = positionUs;
                }
            }
        }, seekToken, SystemClock.uptimeMillis());
    }

    /**
     * Two steps per slot: seek the feeder, then on the work thread seek every part and wait for a
     * rendered frame, which calls finishSeekIfReady. Slots without a feeder are skipped, and if
     * none has one the seek finishes at once.
     */
    private void seekSlots(final long positionUs) {
        boolean anySeeked = false;
        for (int i = 0; i < slots.size(); i++) {
            final Pipeline pipe = slots.valueAt(i);
            if (pipe.videoRenderer != null) {
                anySeeked = true;
                pipe.seekVideo(positionUs, new TrackFeeder.OnSeekDoneListener() {
                    @Override
                    public void onSeekDone() {
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pipe.seekAll(positionUs, new DecoderBase.OnRenderedListener() {
                                    @Override
                                    public void onRendered() {
                                        finishSeekIfReady();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
        if (!anySeeked) {
            finishSeekIfReady();
        }
    }

    /**
     * Posted so it runs on the work thread. Returns without change if no seek is buffering or any
     * slot is still seeking, since a later render callback calls it again. A pending target starts
     * another seek with BUFFERING kept; otherwise renderers restart when STARTED and PLAYING, and
     * BUFFERING is cleared.
     */
    private void finishSeekIfReady() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!hasFlags(FLAG_BUFFERING)) {
                    return;
                }
                for (int i = 0; i < slots.size(); i++) {
                    Pipeline pipe = slots.valueAt(i);
                    if (pipe.isSeeking()) {
                        return;
                    }
                }
                if (pendingSeekUs != -1) {
                    seekSlots(pendingSeekUs);
                    pendingSeekUs = -1;
                } else {
                    if (hasFlags(FLAG_STARTED) && hasFlags(FLAG_PLAYING)) {
                        for (int i = 0; i < slots.size(); i++) {
                            Pipeline pipe = slots.valueAt(i);
                            pipe.startAll();
                        }
                    }
                    clearFlags(FLAG_BUFFERING);
                }
            }
        });
    }

    /**
     * Set from any thread and read on the work thread in onEnd.
     */
    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Ignored when the slot or its audio renderer is missing.
     */
    public void setVolume(int index, float vol) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Pipeline pipe = slots.get(index);
                if (pipe != null && pipe.audioRenderer != null) {
                    pipe.audioRenderer.setVolume(vol);
                }
            }
        });
    }

    /**
     * Releases the slot and quits and forgets its per-index looper; the shared feeder looper
     * stays.
     */
    public void removeSource(int index) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Pipeline pipe = slots.get(index);
                if (pipe != null) {
                    releaseSlot(pipe);
                }
                final Looper looper = loopers.get(index);
                if (looper != null) {
                    new Handler(looper).post(new Runnable() {
                        @Override
                        public void run() {
                            looper.quit();
                        }
                    });
                }
                slots.remove(index);
                loopers.remove(index);
            }
        });
    }

    /**
     * A repeated call with the same surface is ignored. The surface is stored even when no slot
     * exists yet, so loadSources binds it later; with a slot, the video decoder is rebuilt for it.
     */
    public void setSurface(final int index, final Surface newSurface) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Surface oldSurface = surfaces.get(index);
                if (oldSurface == newSurface) {
                    return;
                }
                surfaces.put(index, newSurface);
                bindSurface(index, newSurface);
            }
        });
    }

    /**
     * Codes sent: 1001 source cannot be opened, 1002 no audio or video track, 1003 video decoder
     * cannot be created, 1004 audio decoder cannot be created, 1005 file does not exist. Delivered
     * on the main thread.
     */
    public interface OnErrorListener2 {
        /**
         * @param index 错误索引
         * @param error 错误类别
         */
        void onError(int index, int error);
    }

    /**
     * Delivered on the work thread each time a slot's video decoder reports a render.
     */
    public interface OnDecodedListener {
        /**
         * @param index 已完成索引
         */
        void onDecodeFinished(int index);
    }

    /**
     * Delivered on the main thread, only for positions at least 50 ms from the last one, plus
     * every seek target.
     */
    public interface OnPositionListener {
        /**
         * 每隔50ms调用一次
         *
         * @param positionUs 回调当前播放时长
         */
        void onPosition(long positionUs);
    }

    public interface OnEndListener {
        /**
         * 播放结束
         */
        void onEnd();
    }

    /**
     * Delivered on the main thread after each successful load, with values read from the
     * extractor.
     */
    public interface OnFrameInfoListener {
        /**
         * @param duration   视频总时长
         * @param index      源索引
         * @param rotation   视频旋转角度
         * @param width      视频宽度
         * @param height     视频高度
         */
        void onFrameInfo(int index, long duration, int width, int height, int rotation);
    }
}
