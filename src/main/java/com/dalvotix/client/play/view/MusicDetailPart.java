package com.dalvotix.client.play.view;

import android.view.View;

import com.dalvotix.client.play.MusicdetailActivity;

/**
 * One part of the song detail screen (the header, the danmaku strip): it keeps the screen and the
 * view it was attached to, and follows the screen's resume, pause and destroy through
 * {@link DetailLifecycleManager}.
 */
public class MusicDetailPart {
    protected MusicdetailActivity activity;
    protected View rootView;
    protected boolean resumed;

    public MusicDetailPart(MusicdetailActivity activity) {
        this.activity = activity;
    }

    public void attachView(View rootView) {
        this.rootView = rootView;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
    }
}
