/*
 * Subclass of FindImageDetailActivity that binds its views through the AndroidAnnotations
 * notifier. onCreate makes viewHelper the current notifier while the superclass runs, then sets
 * the find_image_detail layout. Each setContentView overload tells viewHelper, which calls
 * onViewChanged to bind client_common_title_rl and photo and then run afterViews. The listener
 * registration in initInjections therefore has to happen before any setContentView call.
 */
package com.dalvotix.client.find;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvotix.client.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindImageDetailActivity_ extends FindImageDetailActivity implements HasViews, OnViewChangedListener {
    /**
     * Holds the listener registered during onCreate and calls it again on every setContentView
     * call.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    private void initInjections(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.client_common_title_rl = hasViews.findViewById(R.id.client_common_title_rl);
        this.photo = (ImageView) hasViews.findViewById(R.id.photo);
        // Runs only after both fields have been looked up, so afterViews can use them.
        afterViews();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Swapping the notifier first makes the static registration in initInjections land on
        // viewHelper; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        initInjections(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.find_image_detail);
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // On SDK levels below 5, a first press (repeat count 0) of key code 4 calls onBackPressed
        // before the normal key handling runs.
        if (SdkVersionHelper.getSdkInt() < 5 && i == 4 && keyEvent.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
