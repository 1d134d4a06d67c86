/*
 * Subclass of the dynamic MV player that hands navigation to a JumpCallback instead of opening the
 * MV detail page itself. setUp defers to the parent and then sets the image display type. Retry
 * clicks restart playback the same way the parent does. Every other click releases all videos and
 * passes the MV id, plus the last progress position for most clicks, to the callback. cutVideo
 * only logs, so none of the parent's play-time reporting runs here, and when rendering starts the
 * thumbnail fades out over 500 ms.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;

import com.zaltatro.framework.component.debug.KGLog;

public class Dynamic_MVS_JZVideoPlayerStandard extends Dynamic_MV_JZVideoPlayerStandard {



    public Dynamic_MVS_JZVideoPlayerStandard(Context context) {
        super(context);
    }
    public Dynamic_MVS_JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
        // Runs after super.setUp, including when the parent returns early for an unchanged source.
        setVideoImageDisplayType(4);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        KGLog.d("currentStatev" + ".getId()-->" + i + "-->mSeekTimePosition-->" + mSeekTimePosition + "currentState -- >" + currentState);
        if (i == com.dalvotix.client.R.id.retry_btn || i == com.dalvotix.client.R.id.retry_layout) {
            // Retry restarts at once for a local source (a path starting with "file" or "/"), on
            // wifi, or once WIFI_TIP_DIALOG_SHOWED is set; otherwise showWifiDialog decides.
            if (JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") || JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") ||
                    JZUtils.isWifiConnected(getContext()) || WIFI_TIP_DIALOG_SHOWED) {
                initTextureView();
                addTextureView();
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                onStatePreparing();
                onEvent(1);
            } else {
                showWifiDialog();
            }
        } else if (currentState == 8 && i == com.dalvotix.client.R.id.start) {
            // In currentState 8 a tap on start jumps with the id only. mVid must parse as an int
            // or Integer.parseInt throws, after releaseAllVideos has already run.
            releaseAllVideos();
            if (jumpCallback != null) {
                jumpCallback.onJump(Integer.parseInt(mVid));
            }
        } else {
            // Any other click passes mSeekTimePosition, the position last stored by progress
            // updates; with no callback set, the click only releases the videos.
            KGLog.d("mytestmVid-->" + mVid);
            releaseAllVideos();
            if(jumpCallback != null){
                jumpCallback.onJump(Integer.parseInt(mVid),mSeekTimePosition);
            }
        }
    }

    /**
     * The single-argument form serves the start button in state 8, and the two-argument form
     * serves every other non-retry click.
     */
    public interface JumpCallback {
        void onJump(int id);
        void onJump(int id,long stopTime);
    }

    private JumpCallback jumpCallback;

    public void setJumpInterface(JumpCallback jumpCallback) {
        this.jumpCallback = jumpCallback;
    }

    @Override
    public void cutVideo() {
        // Overrides the parent's cutVideo so that, when mVid is set, only a log line is written;
        // no play time is reported or added to the teenager-mode total.
        if(!TextUtils.isEmpty(mVid)){
            KGLog.d("cutVideo:", String.format(
                    "hashCode:%s,mVid:%s",hashCode(), mVid));
        }
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int topTitle,
                  int changeSteamType, int retry, int replay) {
        // changeSteamType is replaced by 0 before it reaches the parent, so the value passed in
        // only shows up in the debug log.
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, topTitle, 0, retry, replay);
        if(KGLog.isDebug()){
            KGLog.d("Dynamic_MVS_JZVideoPlayerStandard:", String.format(
                    "setAllControlsVisiblity:%s",changeSteamType));
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if(KGLog.isDebug()){
            KGLog.d("Dynamic_MVS_JZVideoPlayerStandard:", String.format(
                    "onPrepared:%s",thumbImageView.getVisibility()));
        }
    }

    @Override
    public void onVideoRenderingStart() {
        super.onVideoRenderingStart();
        if(KGLog.isDebug()){
            KGLog.d("Dynamic_MVS_JZVideoPlayerStandard:", String.format(
                    "onVideoRenderingStart:%s",thumbImageView.getVisibility()));
        }
        // Fades thumbImageView out instead of hiding it at once.
        hideWithFade(thumbImageView, View.GONE);
    }

    private void hideWithFade(final View view, final int visibility) {
        // The animation runs from full to zero alpha over 500 ms, and the final visibility is only
        // set in onAnimationEnd.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);
    }

}
