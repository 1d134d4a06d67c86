/*
 * Base for delegates that own part of an activity's view. Attaching a root view runs the subclass
 * setup hooks, and results go to a listener on the UI thread.
 */
package com.jalratia.wsing.base.delegate;

import android.app.Activity;
import android.view.View;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.lifecycle.LifecycleDelegate;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.util.ToolUtils;

public abstract class ViewDelegate extends LifecycleDelegate implements Delegate {

    public ViewDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }



    /**
     * Stores the root first, then finds views, loads data and wires events in that order, so each
     * hook can use what earlier ones set.
     */
    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        initView(rootView);
        initData();
        initEvent();
    }

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();

    protected void showToast(String text) {
        ToolUtils.showToast(MyApplication.getContext(), text);
    }

    protected void showToast(int resId) {
        // Resolves the string through the application context, so it does not need the delegate's
        // activity.
        ToolUtils.showToast(MyApplication.getContext(), MyApplication.getContext().getString(resId));
    }

    protected ResultListener listener;
    @Override
    public void setListener(ResultListener listener) {
        this.listener=listener;
    }

    @Override
    public void onResult(LogicResult order, int originRequest) {

    }

    public void postResult(final LogicResult order,final int originRequest) {
        // Copies the activity once; onDestroy sets it to null, and after that the result is
        // dropped instead of posted.
        final Activity host = activity;
        if(listener!=null && host!=null) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(order,originRequest);
                }
            });
        }
    }
}
