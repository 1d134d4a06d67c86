/*
 * Declares the callbacks a host implements to receive a player view's button clicks and its
 * playback progress position.
 */
package com.dalvotix.client.mv.ui.custom_view;

import android.view.View;

public interface PlayerActionCallback {

    /**
     * 返回按钮点击
     * @param v 被点击的View
     */
    void onBackClick(View v);

    void onParseClick();

    void onCollectClick();

    void onShareClick();

    void onRetryClick();

    void onPlayProgress(int position);

}
