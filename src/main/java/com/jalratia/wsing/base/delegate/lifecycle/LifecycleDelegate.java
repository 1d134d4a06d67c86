/*
 * Tracks whether a delegate is created, resumed and attached to a view, and keeps its host
 * activity until destroy. It registers with the default EventBus when usesEventBus returns true.
 */
package com.jalratia.wsing.base.delegate.lifecycle;

import android.app.Activity;
import android.view.View;

import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.ypy.eventbus.EventBus;

public class LifecycleDelegate implements IDelegate {
    protected SingBaseDelegateActivity activity;
    protected View rootView;
    public LifecycleDelegate(SingBaseDelegateActivity activity) {
        this.activity = activity;

        // usesEventBus is called from the constructor, so an override runs before subclass fields
        // are set and should return a fixed value; onDestroy asks again to unregister.
        if (usesEventBus())
            EventBus.getDefault().register(this);

        created = true;
    }

    public void attachView(View rootView) {
        this.rootView = rootView;
        viewAttached = true;
    }

    protected volatile boolean created = false;
    protected volatile boolean resumed = false;
    protected volatile boolean viewAttached = false;
    protected boolean enabled = true;


    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        created = false;
        // Clearing the activity makes getActivity return null and stops ViewDelegate.postResult
        // from posting.
        activity = null;
        if (usesEventBus())
            EventBus.getDefault().unregister(this);
    }

    public Activity getActivity() {
        return activity;
    }

    protected boolean usesEventBus() {
        return false;
    }
}
