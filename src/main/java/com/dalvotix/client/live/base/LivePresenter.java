/*
 * Ties a presenter to its activity and to the default EventBus. Construction registers the
 * presenter and sets attached; detach clears attached and unregisters it. The paused flag only
 * follows pause and resume calls.
 */
package com.dalvotix.client.live.base;

import android.view.View;

import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.event.LiveEvent;
import com.ypy.eventbus.EventBus;

public abstract class LivePresenter {

    protected boolean attached = false;
    protected boolean paused = false;
    protected View rootView;
    protected final SingBaseWorkerFragmentActivity activity;

    public LivePresenter(SingBaseWorkerFragmentActivity _activity) {
        activity = _activity;
        // Registration happens on construction, so each presenter stays registered until detach is
        // called.
        EventBus.getDefault().register(this);
        attached = true;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void pause() {
        paused = true;
    }
    public void resume() {
        paused = false;
    }

    public void detach() {
        attached = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty hook for LiveEvent; subclasses override it to react to events.
     */
    public void onEventMainThread(LiveEvent e) {

    }
}
