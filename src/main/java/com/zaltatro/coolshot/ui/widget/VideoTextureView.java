/*
 * Plays a video through a PlayerController and draws it into this TextureView, so the view can be
 * driven through the ITextureOperate interface. The view tracks its own play state (0 stopped, 1
 * playing, 2 paused). When the SurfaceTexture becomes available it is wrapped in a Surface and
 * handed to the player, and a play() requested earlier is started then. Player events go to the
 * private playerListener, which reposts each one through a main-looper Handler before passing it
 * on to the EditCallback set with setVideoTextureListener. An optional end position cuts reported
 * positions short and raises a cancel once it is reached.
 */
package com.zaltatro.coolshot.ui.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.coolshot.common.player.coolshotplayer.ITextureOperate;
import com.coolshot.common.player.coolshotplayer.PlayController;
import com.zaltatro.coolshot.maven.codec.PlayerController;
import com.zaltatro.coolshot.callback.EditCallback;

public class VideoTextureView extends TextureView implements ITextureOperate {

    private String tag = VideoTextureView.class.getSimpleName();
    private String dataSource;
    private PlayerController player;
    private Surface surface;
    /**
     * End limit in the unit seek() takes; the player's positions are 1000 times finer. Only values
     * above 0 take effect, so -1 and 0 both mean no limit.
     */
    private long playEndPosition = -1;
    private long duration = Long.MAX_VALUE;
    private int playState = 0; //播放状态：0:停止，1：正在播放, 2:暂停
    private EditCallback playbackListener;

    /**
     * Last position passed to seek(), used to drop repeated seeks to the same spot; -1 means none,
     * so the next seek always reaches the player.
     */
    private long seekPosition = -1;

    /**
     * Bound to the main looper so every playbackListener callback runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    private void initPlayer(){
        this.setSurfaceTextureListener(surfaceTextureListener);
        player = new PlayerController();
        player.setListener(playerListener);
    }

    public boolean isPlaying() {
        return playState == 1;
    }

    public void pause() {
        if(playState == 1 ){
            player.pause();
            playState = 2;
        }
    }

    /**
     * Without a surface only the state changes, to 1. onSurfaceTextureAvailable then sees
     * isPlaying() and calls back here; the state is 1 and not 2 by then, so the player starts
     * through restartDecoders(true).
     */
    public void play() {

        if(surface != null){
            if(playState ==2 ){
                player.play();
            } else {
                player.restartDecoders(true);
            }

        }
        playState = 1;
    }

    public void stop() {
        player.stop();
        playState = 0;
    }

    /**
     * 播放到结尾的位置，为0表示播放到结尾
     * @param time
     */
    public void setPlayEndPosition(long time){
        this.playEndPosition = time;
    }

    public void setVideoTextureListener(EditCallback listener){
        this.playbackListener = listener;
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void setDataSource(String videoPath) {
        dataSource = videoPath;
        duration = Long.MAX_VALUE;
        // Clearing both limits stops the previous video's end position or last seek from applying
        // to the new source.
        playEndPosition = -1;
        seekPosition = -1;
        player.setDataSource(videoPath);
    }

    @Override
    public void release(boolean needWaitBuffer) {
        duration = Long.MAX_VALUE;
        player.release();
    }

    @Override
    public void seek(long position, boolean isAccurate) {

        // Converts to the player's finer unit, for example 1500 becomes 1500000.
        if(seekPosition != position){
            player.seekTo(position * 1000);
        }
        seekPosition = position;
    }

    private SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Created once per texture; onSurfaceTextureDestroyed nulls it so a new texture gets a
            // new Surface.
            if (surface == null) {
                surface = new Surface(surfaceTexture);
            }
            if (player != null) {
                player.setSurface(surface);
                // Resumes playback that was requested before the surface existed or while it was
                // gone.
                if (isPlaying()) {
                    VideoTextureView.this.play();
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

            // The Surface is released and dropped so the next onSurfaceTextureAvailable wraps the
            // new texture. Returning true tells TextureView to release the SurfaceTexture
            // itself.
            if (surface != null)
                surface.release();
            surface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    public void releaseResources() {
        if (surface != null)
            surface.release();
        if (player != null)
            player.release();
    }

    @Override
    public void setSpeedMode(PlayController.VIDEO_SPEED speed) {

    }

    @Override
    @Deprecated
    public void setController(PlayController player) {

    }

    @Override
    public void setNeedMute(boolean mute){

    }

    /**
     * do nothing
     * @return
     */
    @Override
    public long getPlayPosition() {
        return 0;
    }

    @Override
    public void setVideoDurationListener(ITextureOperate.OnDurationListener listener) {

    }


    /**
     * Registered on the player in initPlayer; each callback here is relayed to playbackListener on
     * the main thread.
     */
    private EditCallback playerListener = new EditCallback(){


        @Override
        public void onVideoInfo(final long duration, final int width, final int height, final int rotation) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playbackListener != null){
                        playbackListener.onVideoInfo(duration, width, height, rotation);
                    }
                }
            });

        }

        @Override
        public void onPosition(long duration) {

            // The parameter holds the current position despite its name. Example: with
            // playEndPosition 5000 and a reported 5200000, 5200 >= 5000, so the value is clamped
            // to 5000000.
            if(playEndPosition > 0 && playEndPosition <= duration/1000){
                duration = playEndPosition * 1000;
            }

            if(playbackListener != null){
                final long pro = duration;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the listener can be changed before the posted
                        // Runnable runs.
                        if(playbackListener != null){
                            playbackListener.onPosition(pro);
                        }

                    }
                });

            }

            // Still true after clamping, since the clamped value divides back to exactly
            // playEndPosition. The listener therefore gets the final position first and the cancel
            // after it.
            if(playEndPosition > 0 && playEndPosition <= duration/1000){
                onCancel();
            }
        }

        @Override
        public void onError(final int error) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playbackListener != null){
                        playbackListener.onError(error);
                    }
                }
            });

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playbackListener != null){
                        playbackListener.onFinish();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            // Reset here, on the calling thread, so a later seek to the previously used position
            // is not skipped as a duplicate.
            seekPosition = -1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(playbackListener != null){
                        playbackListener.onCancel();
                    }
                }
            });

        }
    };


    @Override
    public void onResume() {

    }
}
