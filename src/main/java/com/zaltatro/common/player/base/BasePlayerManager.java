/*
 * Wraps one KGPlayer, created lazily on first use by ensurePlayer, and turns its callbacks and
 * this class's own commands into numeric state codes that stateListener broadcasts to registered
 * PlayStateListeners. Each player callback goes through playerListener into an overridable
 * protected hook, so subclasses change behaviour by overriding hooks. The prepared and autoPlay
 * flags are shared between the command methods and the hooks: onPrepared either starts playback
 * through start2 or calls onPlayReady, depending on autoPlay. A wake-lock hold is acquired when
 * playback starts and released on pause or release. Volume fades through fadeController apply only
 * when fadeEnabled is set.
 */
package com.zaltatro.common.player.base;

import com.zaltatro.common.player.kgplayer.FadeVolumeController;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.MediaSource2;
import com.zaltatro.common.player.kgplayer.DefaultPlayer;
import com.zaltatro.common.player.kgplayer.PlayerWrapper;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.PlaybackEventBroadcaster;
import com.zaltatro.common.player.manager.d.WakeLockManager;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;

public class BasePlayerManager {
    public static final String playTag = "KGPlayer";
    public static String TAG = "BasePlayerManager";
    /**
     * Cleared by pause and onCompletion; onPrepared reads it to decide between start2 and
     * onPlayReady.
     */
    private boolean autoPlay = false;
    /**
     * Set true only by onPrepared and cleared by stop, onError and onCompletion. isSeekable
     * consults the player's own flag instead.
     */
    protected boolean prepared = false;

    /**
     * Each callback logs and forwards to the matching protected hook. onInfo always receives a
     * null attach from here.
     */
    protected KGPlayer.FullPlayerListener playerListener = new KGPlayer.FullPlayerListener() {
        @Override
        public void onVideoSizeChanged(KGPlayer player, int w, int h) {
            KGLog.d(TAG, "onVideoSizeChanged:" + w + ";" + h);
            BasePlayerManager.this.onVideoSizeChanged(w, h);
        }

        @Override
        public void onSeek(KGPlayer player, int position) {
            KGLog.d(TAG, "onSeekComplete");
            BasePlayerManager.this.onSeekComplete();
        }

        @Override
        public void onInfo(KGPlayer player, int what, int extra) {
            KGLog.d(TAG, "onInfo what = " + what + ", extra = " + extra);
            BasePlayerManager.this.onInfo(what, extra, null);
        }

        @Override
        public void onError(KGPlayer player, int what, int extra) {
            KGLog.d(TAG, "onError what = " + what + ", extra = " + extra);
            BasePlayerManager.this.onError(what, extra);
        }

        @Override
        public void onCompletion(KGPlayer player) {
            KGLog.d(TAG, "onCompletion");
            BasePlayerManager.this.onCompletion();
        }

        @Override
        public void onPrepared(KGPlayer player) {
            KGLog.d(TAG, "onPrepared");
            BasePlayerManager.this.onPrepared();
        }

        @Override
        public void onBuffering(KGPlayer player, int percent, int extra) {
            BasePlayerManager.this.onBufferingUpdate(percent);
        }

        // play() and start2() already send the start state.
        @Override
        public void onStart(KGPlayer player) {
        }
    };
    /**
     * Created in the constructor; every send in this class is still guarded by a null check.
     */
    protected PlaybackEventBroadcaster stateListener;
    /**
     * Stays null until initPlayer2 builds it around the player on the main looper.
     */
    protected FadeVolumeController fadeController = null;
    protected KGPlayer player;
    /**
     * Starts false. When true, play and start2 call fadeTo(1), stop goes through fadeTo(2,
     * stopCallback), and pause runs pauseCallback.
     */
    protected boolean fadeEnabled = false;

    /**
     * pause calls onFadeEnd directly rather than through the fade controller, so these steps run
     * at once: the started flag is cleared and state 4 is sent.
     */
    private FadeVolumeController.FadeCallback pauseCallback = new FadeVolumeController.FadeCallback() {
        @Override
        public void onFadeEnd() {
            player.clearStarted();
            if (stateListener != null) {
                stateListener.sendState(4);
            }
        }

        @Override
        public void onFadeStart() {

        }
    };

    /**
     * Given to fadeTo(2, ...) by stop, so the player is stopped and state 13 is sent only after
     * the fade ends.
     */
    private FadeVolumeController.FadeCallback stopCallback = new FadeVolumeController.FadeCallback() {
        @Override
        public void onFadeEnd() {
            KGLog.d(TAG, "onFadeEnd");
            player.stop();
            if (stateListener != null) {
                stateListener.sendState(13);
            }
        }

        @Override
        public void onFadeStart() {

        }
    };

    /**
     * One hold per manager from the shared WakeLockManager instance.
     */
    private WakeLockManager.WakeLockHold focusLock = WakeLockManager.getInstance().createHold();

    public BasePlayerManager() {
        stateListener = new PlaybackEventBroadcaster();
    }

    /**
     * Tries PlayerWrapper only when LibraryManager.loadLibrary() succeeds, and otherwise falls
     * back to DefaultPlayer, so player is set once the constructor returns. A call that finds
     * player already set keeps it, but it reattaches the listener and builds a new fadeController.
     */
    protected void initPlayer2() {
        KGLog.d(TAG, "initPlayer()");
        if (player == null && LibraryManager.loadLibrary()) {
            player = PlayerWrapper.create(BaseApplication.getBaseContext());
        }
        if (player == null) {
            player = new DefaultPlayer(BaseApplication.getBaseContext());
        }

        if (player != null) {
            player.setListeners(playerListener);
            applyPlayerSettings();
        }
        fadeController = new FadeVolumeController(BaseApplication.getBaseContext(), BaseApplication.getBaseContext().getMainLooper(), player);
    }

    /**
     * Called once per initPlayer2 after the listener is attached. The base version reads isLooping
     * and discards the result.
     */
    protected void applyPlayerSettings() {
        player.isLooping();
    }

    /**
     * The unlocked check avoids taking the lock once a player exists. The lock is the class
     * object, so initialisation is serialised across all managers.
     */
    protected boolean ensurePlayer() {
        if (player != null) {
            return true;
        }
        synchronized (BasePlayerManager.class) {
            initPlayer2();
        }
        return player != null;
    }

    /**
     * Same steps as onInfo case 0: 3 is passed to the player's setBufferSize, then state 1 is
     * broadcast.
     */
    public void startBuffering() {
        setStatus(3);
        if (stateListener != null) {
            stateListener.sendState(1);
        }
    }

    public void prepare() {
        KGLog.d(TAG, "prepareAsync");
        if (ensurePlayer()) {
            player.setStarted();
        }
    }

    public void play() {
        KGLog.d(TAG, "play");
        if (ensurePlayer()) {
            // The hold is taken before playback begins and released in pause and release.
            focusLock.acquire();
            player.play();
            if (fadeEnabled) {
                fadeController.fadeTo(1);
            }
            if (stateListener != null) {
                // Unlike start2, play sends only state 3 and applies no isPlaying or autoPlay
                // guard.
                stateListener.sendState(3);
            }
        }
    }

    public void pause() {
        KGLog.d(TAG, "pause");
        if (ensurePlayer()) {
            // Clearing autoPlay means a later onPrepared calls onPlayReady instead of starting
            // playback.
            setAutoPlay(false);
            focusLock.release();
            if (fadeEnabled) {
                pauseCallback.onFadeEnd();
            } else {
                player.clearStarted();
                if (stateListener != null) {
                    stateListener.sendState(4);
                }
            }
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void stop() {
        // Cleared before anything else, so isPrepared is false even while a fading stop is still
        // in progress.
        prepared = false;
        KGLog.d(TAG, "stop");
        if (ensurePlayer()) {
            if (fadeEnabled) {
                fadeController.fadeTo(2, stopCallback);
            } else {
                player.stop();
                if (stateListener != null) {
                    stateListener.sendState(13);
                }
            }
        }
    }

    public void start2() {
        KGLog.d(TAG, "start");
        // Example: when the player is not playing and autoPlay is true, playback starts only if
        // isStreaming is false; with autoPlay false it starts regardless of isStreaming.
        if (ensurePlayer() && !isPlaying()
                && (!isStreaming() || !isAutoPlay())) {
            focusLock.acquire();
            player.play();
            if (fadeEnabled) {
                fadeController.fadeTo(1);
            }
            if (stateListener != null) {
                // State 2 is sent before 3, the same order onInfo and onPrepared use for buffering
                // end and readiness.
                stateListener.sendState(2);
                stateListener.sendState(3);
            }
        }
    }

    public void reset() {
        KGLog.d(TAG, "reset");
        if (ensurePlayer()) {
            player.release();
        }
    }

    public void release() {
        if (ensurePlayer()) {
            // Releases the hold that play or start2 acquired.
            focusLock.release();
            player.prepare();
        }
    }

    public void seekTo(int position) {
        // Silently ignored until the player reports prepared. Completion returns through onSeek to
        // onSeekComplete, which sends state 9.
        if (ensurePlayer() && isSeekable()) {
            player.seekTo(position);
        }
    }

    public boolean isPausing() {
        boolean ret = false;
        if (ensurePlayer() && player != null) {
            // The answer comes from the player's isBuffering.
            ret = player.isBuffering();
            KGLog.d(TAG, "isPauseing:" + ret);
        }
        return ret;
    }

    public boolean isPlaying() {
        boolean ret = false;
        if (ensurePlayer() && player != null) {
            ret = player.isPlaying();
            KGLog.d(TAG, "isPlaying:" + ret);
        }
        return ret;
    }

    public boolean isSeekable() {
        // Uses the player's prepared flag, not this class's prepared field.
        return ensurePlayer() && player.isPrepared();
    }

    public int getCurrentPosition() {
        if (ensurePlayer()) {
            // Returns the player's getBufferPercent value; 0 comes back only when no player
            // exists.
            return player.getBufferPercent();
        }
        return 0;
    }

    public void setStatus(int bufferStatus) {
        if (ensurePlayer()) {
            player.setBufferSize(bufferStatus);
        }
    }

    public int getDuration() {
        // Returns 0 until the player reports prepared, then the player's getCurrentPosition.
        if (ensurePlayer() && player != null && player.isPrepared()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getTrackDuration() {
        return ensurePlayer() && player != null ? player.getDuration() : 0;
    }

    public void setDataSource(String path) {
        KGLog.d(TAG, "setDataSource: path = " + path);
        if (ensurePlayer()) {
            player.setDataSource(path);
        }
    }

    public void playStream(MediaSource2 mediaSource) {
        if (ensurePlayer()) {
            // mediaSource must be non-null, because its toString is logged before it reaches the
            // player.
            KGLog.d("playStream :" + mediaSource.toString());
            player.setDataSource(mediaSource);
        }
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isStreaming() {
        // Reflects the player's started flag, which prepare sets and pause clears.
        return ensurePlayer() && player.isStarted();
    }

    public int getVideoHeight() {
        return ensurePlayer() ? player.getTrackCount() : 0;
    }

    public void addListener(PlayStateListener listener) {
        if (stateListener != null) {
            stateListener.addListener(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        if (stateListener != null) {
            stateListener.removeListener(listener);
        }
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void onReleased() {

    }

    protected void onSeekComplete() {
        if (stateListener != null) {
            stateListener.sendState(9);
        }
    }

    /**
     * Every call broadcasts state 7 with what and extra, adding attach only when it is non-null.
     * The switch then handles buffering: 0 passes 3 to setStatus and sends state 1, 1 passes 5 to
     * setStatus and sends state 2, and any other value sends only state 7.
     */
    protected void onInfo(int what, int extra, String attach) {
        if (stateListener != null) {
            if (attach == null) {
                stateListener.sendState(7, what, extra);
            } else {
                stateListener.sendState(7, what, extra, attach);
            }
        }
        switch (what) {
            case 0:
                KGLog.d(TAG, "开始缓冲。。。");
                setStatus(3);
                if (stateListener != null) {
                    stateListener.sendState(1);
                }
                break;
            case 1:
                KGLog.d(TAG, "缓冲完毕。。。");
                setStatus(5);
                if (stateListener != null) {
                    stateListener.sendState(2);
                }
                break;
        }
    }

    /**
     * Clears prepared but leaves autoPlay unchanged, then sends state 5 with the error codes.
     */
    protected void onError(int what, int extra) {
        prepared = false;
        if (stateListener != null) {
            stateListener.sendState(5, what, extra);
        }
    }

    protected void onCompletion() {
        // Both flags are cleared, so replaying needs a new prepare and any auto-start must be
        // requested again.
        prepared = false;
        setAutoPlay(false);
        if (stateListener != null) {
            stateListener.sendState(6);
        }
    }

    public void resume() {
        if (ensurePlayer()) {
            player.reset();
        }
    }

    /**
     * Sends state 8 when a subclass calls it; nothing in this class does.
     */
    protected void onReset() {
        if (stateListener != null) {
            stateListener.sendState(8);
        }
    }

    protected void onPrepared() {
        // Set before the broadcast so listeners reacting to state 2 already see isPrepared()
        // return true.
        prepared = true;
        if (stateListener != null) {
            stateListener.sendState(2);
        }
        // The else-if covers every remaining case, so exactly one of start2 or onPlayReady runs.
        // If start2 goes ahead, it sends state 2 a second time, then 3.
        if (isAutoPlay()) {
            KGLog.d(TAG, "autoPlay");
            start2();
        } else if (!isAutoPlay()) {
            onPlayReady();
        }
    }

    protected void onBufferingUpdate(int percent) {
        if (stateListener != null) {
            // The first argument is fixed at 0; the percent travels as the second.
            stateListener.sendState(10, 0, percent);
        }
    }


    protected void onVideoSizeChanged(int width, int height) {
        if (stateListener != null) {
            stateListener.sendState(11, width, height);
        }
    }

    protected void onPlayReady() {

    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void onDestroyed() {

    }
}
