/*
 * Holds the basic state of a delegate: the activity, the attached view and volatile alive, paused
 * and attached flags; isInvalid combines activity state with the alive flag.
 */
package com.zaltatro.svedit.backgroundmusic.cutmusic.delegate;

import android.app.Activity;
import android.view.View;

import com.zaltatro.svedit.backgroundmusic.cutmusic.listener.IDelegate;

public class BaseDelegate implements IDelegate {

    protected Activity activity;

    /**
     * volatile so that checks made on other threads see changes made by lifecycle calls.
     */
    protected volatile boolean alive = false;
    protected volatile boolean paused = false;
    protected volatile boolean attached = false;

    protected View view;

    protected boolean enabled = true;

    public BaseDelegate(Activity activity) {
        this.activity = activity;
        alive = true;
    }

    public void attachView(View root) {
        this.view = root;
        this.attached = true;
    }

    public void onResume() {
        paused = true;
    }

    public void onCreate() {
        paused = false;
    }

    public void onDestroy() {
        alive = false;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * True once the activity is missing or finishing, or after onDestroy has cleared alive.
     */
    public boolean isInvalid() {
        return activity == null || activity.isFinishing() || !alive;
    }

    public boolean isReady() {
        return !enabled;
    }

}
