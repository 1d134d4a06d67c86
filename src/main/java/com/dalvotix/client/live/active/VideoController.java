/*
 * Plays the room's stream through one player object, made anew on each start and dropped by
 * release. The surface callbacks keep the current holder so the picture can be attached whenever
 * the player or the surface appears second. The player's prepared and error listeners share the
 * playing, prepared, pausedForCall and liveEnded flags with the pause, resume, stop and release
 * calls. bindView must run before any surface callback can arrive, since it is what registers
 * them.
 */
package com.dalvotix.client.live.active;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.live.VideoPlayer;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.live.event.PlayErrorEvent;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.ypy.eventbus.EventBus;

/**
 * The video of the activity live room: plays the room's stream with the live player, as video
 * (play type 1, screen mode 0) or sound only (play type 2, screen mode 1). When the stream is
 * ready the room is told (onPlaybackReady); a player error posts a PlayErrorEvent.
 */
public class VideoController extends RoomController implements VideoPlayer, SurfaceHolder.Callback {
    /**
     * Null until startPlay makes one, and null again after release.
     */
    private IjkSingMediaPlayer player;
    private SurfaceView surfaceView;
    /**
     * Set only between surfaceCreated and surfaceDestroyed; while it is null, a new player gets no
     * display until the surface is created.
     */
    private SurfaceHolder surfaceHolder;
    private int playType = 1;
    private int screenMode = 0;
    private boolean playing;
    private boolean liveEnded;
    /**
     * Set by pausePlay and cleared by resumePlay, so a player that finishes preparing during a
     * pause does not start.
     */
    private boolean pausedForCall;
    /**
     * True from onPrepared until stopPlay or release; resumePlay starts only a player whose
     * preparation has finished.
     */
    private boolean prepared;

    public VideoController(SpecialLiveRoomActivity activity, RoomManager roomManager) {
        super(activity, roomManager);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // A ViewGroup gets a new full-size SurfaceView at index 0, so it draws beneath the group's
        // other children; any other view leaves surfaceView as it was.
        if (view instanceof SurfaceView) {
            surfaceView = (SurfaceView) view;
        } else if (view instanceof ViewGroup) {
            surfaceView = new SurfaceView(view.getContext());
            ((ViewGroup) view).addView(surfaceView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(this);
        }
    }

    /** 1 video, 2 sound only. */
    public int getPlayType() {
        return playType;
    }

    /** 0 the video shows, 1 the sound-only view shows. */
    public int getScreenMode() {
        return screenMode;
    }

    public boolean isVideoPlaying() {
        // False in sound-only mode, even while the sound plays.
        return playing && playType == 1;
    }

    public void setLiveEnded(boolean ended) {
        liveEnded = ended;
    }

    /** Plays the room's stream from the start, unless the show has ended. */
    public void startPlay(boolean fromStart) {
        LiveRoomInfo info = roomManager.getRoomInfo();
        String url = streamOf(info);
        // An ended show or a room with no address returns here and leaves any current player
        // untouched.
        if (liveEnded || TextUtils.isEmpty(url)) {
            return;
        }
        // The old player is stopped and released first, so only one player is ever held.
        release();
        player = new IjkSingMediaPlayer();
        if (surfaceHolder != null && playType == 1) {
            player.setDisplay(surfaceHolder);
        }
        player.setOnPreparedListener(new SingMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(SingMediaPlayer mp) {
                // Marked prepared even while paused, so that resumePlay can start it later; the
                // room is told in both cases.
                prepared = true;
                if (!pausedForCall) {
                    mp.start();
                    playing = true;
                }
                activity.onPlaybackReady();
            }
        });
        player.setOnErrorListener(new SingMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(SingMediaPlayer mp, int what, int extra) {
                Logger.debug("VideoController", "live video error " + what + "/" + extra);
                // The player is stopped but kept; the next startPlay releases it.
                stopPlay();
                EventBus.getDefault().post(new PlayErrorEvent());
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.debug("VideoController", "live video can't open " + url + ": " + e);
            stopPlay();
            EventBus.getDefault().post(new PlayErrorEvent());
        }
    }

    public void restartPlay() {
        stopPlay();
        startPlay(true);
    }

    public void stopPlay() {
        if (player != null) {
            // The player is kept, but with both flags false resumePlay will not restart it; only
            // startPlay plays again.
            player.stop();
        }
        playing = false;
        prepared = false;
    }

    /** Hides the picture (the sound, if any, is stopped by stopPlay). */
    public void stopVideo() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        playing = false;
        prepared = false;
    }

    public void pausePlay() {
        pausedForCall = true;
        // The flag is set even with no player yet, so a later prepare will not start the sound.
        if (player != null && playing) {
            player.pause();
            playing = false;
        }
    }

    public void resumePlay() {
        pausedForCall = false;
        // Resumes only a prepared, stopped-by-pause player of a show that has not ended.
        if (player != null && prepared && !playing && !liveEnded) {
            player.start();
            playing = true;
        }
    }

    public void switchToAudio() {
        // Only the picture is detached; the sound keeps playing, and the surface's visibility is
        // left to showAudioView.
        playType = 2;
        screenMode = 1;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    public void switchToVideo() {
        playType = 1;
        screenMode = 0;
        if (player != null && surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    public void showAudioView() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    public void showVideoView() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reset() {
        release();
        // Clearing the ended flag lets startPlay play again.
        liveEnded = false;
        showVideoView();
    }

    @Override
    public void destroy() {
        release();
    }

    /** The room's stream: its own address, else the normal, then the high-definition one. */
    private static String streamOf(LiveRoomInfo info) {
        // For example, with streamUrl empty and liveClient1 set, liveClient1 is returned;
        // liveClient is returned even when empty, and startPlay then stops on it.
        if (info == null) {
            return null;
        }
        if (!TextUtils.isEmpty(info.streamUrl)) {
            return info.streamUrl;
        }
        if (!TextUtils.isEmpty(info.liveClient1)) {
            return info.liveClient1;
        }
        if (!TextUtils.isEmpty(info.liveHifiClient1)) {
            return info.liveHifiClient1;
        }
        return info.liveClient;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // In sound-only mode the new surface is kept but not attached; switchToVideo attaches it.
        if (player != null && playType == 1) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached so the player does not keep drawing to a destroyed surface.
        surfaceHolder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
