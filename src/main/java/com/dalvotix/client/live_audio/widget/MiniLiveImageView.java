/*
 * Image view that spins without end while visible and, during that time, listens for connectivity
 * broadcasts so it can toast a warning when the network is lost. setVisibilityAndAnim ties both to
 * visibility: VISIBLE starts the rotation and registers the receiver, and any other value cancels
 * the rotation and unregisters. onDetachedFromWindow does the same cleanup.
 */
package com.dalvotix.client.live_audio.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.live_audio.broadcast.NetWorkStatusBroadcastReceiver;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 迷你直播间pic，负责处理旋转动画
 */

public class MiniLiveImageView extends FrescoDraweeView {

    private ObjectAnimator rotationAnimator;
    private NetWorkStatusBroadcastReceiver networkReceiver;

    public MiniLiveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiniLiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerNetworkReceiver() {
        // The null check means repeated calls register just one receiver, which is registered on
        // the view's context.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStatusBroadcastReceiver();
            networkReceiver.setListener(new NetWorkStatusBroadcastReceiver.OnNetWorkStatusListener() {
                @Override
                public void onNetWorkStatusChanged() {
                    // The warning shows only when no network is available after a connectivity
                    // change.
                    if (!NetWorkUtil.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), "目前无网络连接，请先检查网络连接");
                    }
                }
            });
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(networkReceiver, filter);
        }
    }

    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            // Clearing the field lets a later registerNetworkReceiver register again and turns a
            // second unregister into a no-op.
            networkReceiver = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the animator and the receiver together with the view even if
        // setVisibilityAndAnim was never called with a hidden state.
        stopRotation();
        unregisterNetworkReceiver();
    }

    public void setVisibilityAndAnim(int visibility) {
        setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            startRotation();
            // 注册网络状态监听
            registerNetworkReceiver();
        } else {
            stopRotation();
            unregisterNetworkReceiver();
        }
    }

    public void startRotation() {
        if (rotationAnimator == null) {
            // Built once and reused: one full 0 to 360 degree turn every 5000 ms at constant
            // speed, repeating without end; each start begins again from 0 degrees.
            rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotationAnimator.setDuration(5000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        rotationAnimator.start();
    }

    public void stopRotation() {
        if (rotationAnimator != null) {
            // cancel stops the animator and leaves the view at its current angle.
            rotationAnimator.cancel();
        }
    }
}
