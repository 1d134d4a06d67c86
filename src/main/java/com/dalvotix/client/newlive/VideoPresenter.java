/*
 * Plays the session room's stream and keeps two kinds of state. playState records where the player
 * is. Flags record why it must not run: the inherited paused flag for the room's pause,
 * pausedForCall for a phone call, relayPaused to ask for a fresh play on resume, and stopped to
 * block play() entirely. play() replaces any existing player. onPrepared, resume and onCallEnded
 * start it only when no pausing flag forbids it. The surface callbacks attach the display whenever
 * the surface and the player happen to exist together, in either order.
 */
package com.dalvotix.client.newlive;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.R;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.live.event.PlayErrorEvent;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.session.LiveSession;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

/**
 * The video area of the video live room: plays the session room's stream with the live player,
 * shows loading while it prepares, pauses for phone calls, and tells the room (message 103) when
 * the video area is tapped. A player error posts a PlayErrorEvent.
 */
class VideoPresenter extends RoomPartPresenter implements SurfaceHolder.Callback {
    /**
     * Values of playState; STATE_PREPARING covers the gap between prepareAsync and onPrepared, and
     * isRelaying is true only in STATE_PLAYING.
     */
    static final int STATE_STOPPED = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSED = 3;

    private IjkSingMediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private ProgressBar loadingView;
    private int playState;
    /**
     * Set only through setStopped; while true, play() returns at once, and only reset() clears it
     * again.
     */
    private boolean stopped;
    private boolean pausedForCall;
    /**
     * Set by pauseRelay, it makes the next resume() call play() for a new player instead of
     * restarting the old one; play() and reset() clear it.
     */
    private boolean relayPaused;

    VideoPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    @Override
    protected void initView(View view) {
        // A ViewGroup gets a full-size SurfaceView at index 0, beneath any later child such as the
        // loading spinner; any other kind of view gets no surface, so the player has no display.
        if (view instanceof SurfaceView) {
            ((SurfaceView) view).getHolder().addCallback(this);
        } else if (view instanceof ViewGroup) {
            SurfaceView surfaceView = new SurfaceView(view.getContext());
            ((ViewGroup) view).addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void setupListeners() {
        View view = getLogicView();
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logicCallback(103);
                }
            });
        }
    }

    /** True while the room's stream is being played here. */
    public boolean isRelaying() {
        return playState == STATE_PLAYING;
    }

    public int getPlayState() {
        return playState;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /** Plays the session room's stream from the start, unless the video is marked stopped. */
    public void play() {
        LiveRoomInfo room = LiveSession.getRoomInfo();
        if (stopped || room == null || TextUtils.isEmpty(room.streamUrl)) {
            return;
        }
        // Releasing first means a repeated play() never leaves an older player running alongside
        // the new one.
        releasePlayer();
        player = new IjkSingMediaPlayer();
        // The surface may not exist yet; surfaceCreated attaches it to the player when it arrives.
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        player.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(SingMediaPlayer mp) {
                showLoading(false);
                // If the room paused or a call began during preparing, the player waits in
                // STATE_PAUSED until resume or onCallEnded starts it.
                if (paused || pausedForCall) {
                    playState = STATE_PAUSED;
                } else {
                    mp.start();
                    playState = STATE_PLAYING;
                }
            }
        });
        player.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(SingMediaPlayer mp, int what, int extra) {
                Logger.debug(tag, "live video error " + what + "/" + extra);
                stopVideo();
                EventBus.getDefault().post(new PlayErrorEvent());
                return true;
            }
        });
        try {
            player.setDataSource(room.streamUrl);
            player.prepareAsync();
            // The state moves to preparing only after prepareAsync returns; if setDataSource or
            // prepareAsync throws, the catch leaves it at STATE_STOPPED through stopVideo.
            playState = STATE_PREPARING;
            relayPaused = false;
            showLoading(true);
        } catch (Exception e) {
            Logger.debug(tag, "live video can't open " + room.streamUrl + ": " + e);
            stopVideo();
            EventBus.getDefault().post(new PlayErrorEvent());
        }
    }

    public void stopVideo() {
        releasePlayer();
        playState = STATE_STOPPED;
        showLoading(false);
    }

    /** Marks the stream as paused, so the room's resume plays it again. */
    public void pauseRelay() {
        relayPaused = true;
    }

    /** Stops what plays and clears the stopped mark, before the room is loaded again. */
    public void reset() {
        stopVideo();
        stopped = false;
        relayPaused = false;
    }

    public void showLoading(boolean show) {
        View view = getLogicView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        // The spinner is built once, on the first request to show it, and later calls only change
        // its visibility; a null loadingView means loading was never shown.
        if (show && loadingView == null) {
            loadingView = new ProgressBar(view.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = android.view.Gravity.CENTER;
            ((ViewGroup) view).addView(loadingView, params);
        }
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void showNetworkError() {
        showLoading(false);
        if (getActivity() != null) {
            ToolUtils.showToast(getActivity(), getActivity().getString(R.string.err_no_net));
        }
    }

    public void onCallStarted() {
        pausedForCall = true;
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            playState = STATE_PAUSED;
        }
    }

    public void onCallEnded() {
        pausedForCall = false;
        // While the room itself is paused the player stays paused, and the room's resume starts it
        // instead.
        if (player != null && playState == STATE_PAUSED && !paused) {
            player.start();
            playState = STATE_PLAYING;
        }
    }

    @Override
    public void resume() {
        super.resume();
        // relayPaused wins over a paused player, so resume builds a new one; otherwise it restarts
        // the paused player unless a call is still running.
        if (relayPaused) {
            play();
        } else if (player != null && playState == STATE_PAUSED && !pausedForCall) {
            player.start();
            playState = STATE_PLAYING;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // A player still preparing is not touched here; onPrepared reads the paused flag and keeps
        // it from starting.
        if (player != null && playState == STATE_PLAYING) {
            player.pause();
            playState = STATE_PAUSED;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            // Stop, then release, then null, so later play, pause and surface calls see no player
            // and skip it.
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Only the display is cleared when the surface goes; the player itself is kept.
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
