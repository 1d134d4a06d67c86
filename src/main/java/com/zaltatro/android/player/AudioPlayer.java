/*
 * Wraps a PlayController as a BasePlayer: public calls go straight to the controller, and five
 * controller callback adapters update the ready, preparing and duration fields before relaying
 * each event to the inherited listener, with this player as the source. Construction creates the
 * controller, clears its listeners and then installs the adapters. create returns null when
 * PlayController.create produced no controller, so callers must check the result. The prepared
 * callback caches the duration that getDuration returns and seekTo clamps against. release2
 * releases the controller and detaches the adapters.
 */
package com.zaltatro.android.player;

import android.content.Context;

import com.zaltatro.common.player.kugouplayer.PlayController;

public class AudioPlayer extends BasePlayer {
    /**
     * Within this class it is written only in the constructor (0) and in the prepared callback,
     * and only when isStreaming is false.
     */
    protected int preparedDuration;
    protected int duration;

    /**
     * Set true by the prepared and seek-complete callbacks; set false by the error callback and by
     * stop.
     */
    protected boolean ready;
    protected boolean preparing;

    /**
     * Cleared by reset and stop; nothing in this class sets it true.
     */
    private boolean started;


    /**
     * Passes the completion on to the listener, if one is set, without changing any state.
     */
    private PlayController.OnCompletionListener completionListener = new PlayController.OnCompletionListener() {
        @Override
        public void onCompletion(PlayController controller) {
            if (AudioPlayer.this.listener != null) {
                AudioPlayer.this.listener.onCompletion(AudioPlayer.this);
            }
        }
    };

    /**
     * Both flags are cleared before the listener runs, so a listener that queries the player
     * during onError sees it as neither ready nor preparing.
     */
    private PlayController.OnErrorListener errorListener = new PlayController.OnErrorListener() {
        @Override
        public void onError(PlayController controller, int whatError, int extra) {
            AudioPlayer.this.ready = false;
            AudioPlayer.this.preparing = false;
            if (AudioPlayer.this.listener != null) {
                AudioPlayer.this.listener.onError(AudioPlayer.this, whatError, extra);
            }
        }
    };

    /**
     * The controller's long duration is truncated to int. For a non-streaming source the listener
     * gets onBufferingUpdate(100) first and onPrepared second, so it sees the source fully
     * buffered before it is told the player is ready.
     */
    private PlayController.OnPreparedListener preparedListener = new PlayController.OnPreparedListener() {
        @Override
        public void onPrepared(PlayController controller) {
            AudioPlayer.this.duration = (int) controller.getDuration();
            AudioPlayer.this.preparing = false;
            AudioPlayer.this.ready = true;
            // isStreaming returns false in this class, so this branch runs unless a subclass
            // overrides isStreaming.
            if (!AudioPlayer.this.isStreaming()) {
                AudioPlayer.this.preparedDuration = (int) controller.getDuration();
                if (AudioPlayer.this.listener != null) {
                    AudioPlayer.this.listener.onBufferingUpdate(AudioPlayer.this, 100);
                }
            }
            if (AudioPlayer.this.listener != null)
                AudioPlayer.this.listener.onPrepared(AudioPlayer.this);
        }
    };

    /**
     * Only the three-int overload reaches the listener; the path and byte-buffer overloads do
     * nothing.
     */
    private PlayController.OnInfoListener infoListener = new PlayController.OnInfoListener() {
        public void onInfo(PlayController controller, int what, int extra) {
            if (AudioPlayer.this.listener != null)
                AudioPlayer.this.listener.onInfo(AudioPlayer.this, what, extra);
        }

        public void onInfo(PlayController controller, int what, int extra,
                           String path) {
        }

        public void onInfo(PlayController controller, int what, int extra,
                           byte[] byteBuffer) {
        }
    };
    /**
     * Marks the player ready again after a seek, whatever the flag held before.
     */
    private PlayController.OnSeekCompleteListener seekCompleteListener = new PlayController.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PlayController controller) {
            AudioPlayer.this.ready = true;
            if (AudioPlayer.this.listener != null)
                AudioPlayer.this.listener.onSeekComplete(AudioPlayer.this);
        }
    };

    /**
     * 渲染第一帧时的回调
     */
    private PlayController.OnFirstFrameRenderListener firstFrameCallback = null;
    /**
     * 监听渲染第一帧 事件
     */
    private PlayController.OnFirstFrameRenderListener firstFrameListener = new PlayController.OnFirstFrameRenderListener() {

        // Relays the event only when firstFrameCallback is non-null; otherwise the event is
        // dropped.
        @Override
        public void onRendered(PlayController controller) {
            if (firstFrameCallback != null) {
                firstFrameCallback.onRendered(controller);
            }

        }
    };

    private PlayController controller;

    /**
     * The controller's listeners are cleared before the adapters are attached, so afterwards it
     * holds only this player's adapters.
     */
    private AudioPlayer(Context context) {
        this.preparedDuration = 0;

        this.duration = 0;

        this.ready = false;
        this.preparing = false;


        this.started = false;

        this.controller = PlayController.create();
        releaseListeners();
        attachListeners();
    }

    /**
     * Returns null rather than a player whose controller is missing, since every forwarding method
     * dereferences the controller.
     */
    public static AudioPlayer create(Context context) {
        AudioPlayer player = new AudioPlayer(context);
        if (player.controller == null)
            return null;
        return player;
    }

    @Override
    public void reset() {
        // Stops the controller but, unlike stop, leaves ready unchanged.
        this.controller.stop();
        this.started = false;
    }

    @Override
    public void prepare() {
        this.controller.prepareAsync();
    }

    public void prepareAsync() {
        this.controller.prepareAsync();
    }

    @Override
    public void setDataSource(String path) {
        this.controller.setDataSource(path);
    }

    /**
     * Fade-in is requested on every start, including a start after pause.
     */
    @Override
    public void start() {
        this.controller.setFadeIn(true);
        this.controller.start();
    }

    @Override
    public void pause() {
        this.controller.pause();
    }

    @Override
    public void stop() {
        this.controller.stop();
        this.ready = false;
        this.started = false;
    }

    @Override
    public void seekTo(int position) {
        // Position is capped at one second before the cached duration, then floored at 0. For
        // example, with duration 200000 a request for 250000 becomes 199000. With duration 500 the
        // cap gives -500, and the floor turns that into 0.
        if (this.duration - 1000 < position)
            position = this.duration - 1000;
        if (position < 0)
            position = 0;
        this.controller.seekTo(position);
    }

    public boolean isStreaming() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        // True only when the controller status equals 5; every other status counts as not playing.
        return this.controller.getStatus() ==5;
    }

    /**
     * The null check lets this run even when PlayController.create returned nothing.
     */
    protected void releaseListeners() {
        if (this.controller != null) {
            this.controller.setOnErrorListener(null);
            this.controller.setOnInfoListener(null);
            this.controller.setOnPreparedListener(null);
            this.controller.setOnCompletionListener(null);
            this.controller.setOnSeekCompleteListener(null);
            this.controller.setOnFirstFrameRenderListener(null);
        }
    }

    protected void attachListeners() {
        if (this.controller != null) {
            this.controller.setOnErrorListener(errorListener);
            this.controller.setOnInfoListener(infoListener);
            this.controller.setOnPreparedListener(preparedListener);
            this.controller.setOnCompletionListener(completionListener);
            this.controller.setOnSeekCompleteListener(seekCompleteListener);
            this.controller.setOnFirstFrameRenderListener(firstFrameListener);
        }
    }

    /**
     * Does nothing here; the arguments are ignored.
     */
    @Override
    public void setWakeMode(Context context, int milliSeconds) {
    }

    @Override
    public int getPosition() {
        // Reads the live position from the controller and truncates the long to int.
        return (int) this.controller.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Returns the value cached by the prepared callback; this is 0 until the first prepare
        // completes.
        return this.duration;
    }

    public boolean hasController() {
        return controller != null;
    }

    /**
     * The controller is released first and its listeners are detached afterwards.
     */
    @Override
    public void release2() {
        this.controller.release();
        releaseListeners();
    }

}
