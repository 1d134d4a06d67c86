/*
 * Wraps the TextureView's SurfaceTexture in a Surface and offers stop, pause, resume and release
 * over an optional IjkSingMediaPlayer. Each control method checks for a null player first, so it
 * does nothing when no player is set. release() is the point where both the player and the stored
 * Surface are freed.
 */
package com.dalvotix.client.videorecord.ui;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;

public abstract class VideoRecordPlayerBaseActivity<L extends BaseLogic> extends SingBaseCompatActivity<L> implements TextureView.SurfaceTextureListener {
    //播放器实例
    private IjkSingMediaPlayer player;
    private Surface surface;
    private Runnable stopTask;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface is wrapped each time a texture becomes available; the previous one is freed
        // here and release() frees the one last stored.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself. The wrapping
        // Surface stays stored until the next available texture replaces it or release() frees it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Cancels a pending stopTask on the application's main handler so it cannot fire after a
     * manual stop. The player is stopped but kept, so it still counts for isPlaying and release.
     */
    public void stopVideo(){
        if (stopTask != null){
            MyApplication.getInstance().getMainHandler().removeCallbacks(stopTask);
        }
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The player is stopped before it is released, and the field is cleared so later calls see no
     * player. The Surface goes last, after nothing can render into it.
     */
    public void release(){
        if (player != null){
            player.stop();
            player.release();
            player = null;
        }
        if (surface != null){
            surface.release();
            surface = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The isPlaying guards make resume and pause no-ops when already in the wanted state.
     */
    public void resumeVideo() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void pauseVideo() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int priority) {

    }

}
