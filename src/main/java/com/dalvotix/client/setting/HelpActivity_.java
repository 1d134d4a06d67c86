/*
 * Binds HelpActivity's web view, error flipper, no-data layout and progress bar once activity_help
 * is set. onCreate swaps in this class's notifier around super.onCreate so this activity registers
 * as its listener, then restores the previous one. Every setContentView override then notifies it,
 * and onViewChanged assigns the fields before calling initViews.
 */
package com.dalvotix.client.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.dalvotix.client.R;
import com.dalvotix.client.farm.view.SingGoogleWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpActivity_
    extends HelpActivity
    implements HasViews, OnViewChangedListener
{


    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private void injectFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectFromBundle targets the current notifier, so it must happen while
        // onViewChangedNotifier_ is swapped in.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here runs onViewChanged, so the fields are bound before initViews
        // runs.
        setContentView(R.layout.activity_help);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((SingGoogleWebView) hasViews.findViewById(R.id.wv_topic));
        mDataError = ((ViewFlipper) hasViews.findViewById(R.id.data_error));
        // Kept as a plain View; no cast is needed.
        no_data_layout = hasViews.findViewById(R.id.no_data_layout);
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progress1));
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Below SDK 5 the back key is not routed to onBackPressed by the platform, so the first
        // non-repeated press is forwarded; super still receives the event.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
