/*
 * Subclass of FindDynamicReleaseActivity that binds its views and click listeners through
 * AndroidAnnotations' OnViewChangedNotifier. onCreate makes this class's notifier the current one
 * while it registers itself and runs the parent onCreate, then restores the previous notifier and
 * sets the content view. Each setContentView overload then notifies, which calls onViewChanged;
 * that fills the parent's view fields, attaches four click listeners and finally calls init().
 * onKeyDown sends back presses to onBackPressed on SDK levels below ECLAIR.
 */
package com.dalvotix.client.find;

import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindDynamicReleaseActivity_ extends FindDynamicReleaseActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds the listener to whichever notifier is current, so the
        // swap must come before initInjections. Restoring afterwards keeps later registrations off
        // this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The content view is set only after the parent onCreate has run, so the view fields are
        // still null during that call. They are filled when the overridden setContentView triggers
        // onViewChanged.
        setContentView(2130968755);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView lets onViewChanged find views in the new content.
        // All three overloads follow the same order.
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams lp) {
        super.setContentView(view, lp);
        this.annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // findViewById returns null for an id that is not in the layout, so these fields may be
        // null. Listeners are attached only after a null check.
        this.hintText = ((TextView) finder.findViewById(2131624706));
        this.photoPlaceholder = ((ImageView) finder.findViewById(2131624705));
        this.photoView = ((ImageView) finder.findViewById(2131624455));
        this.submitButton = ((Button) finder.findViewById(2131624506));
        this.contentInput = ((EditText) finder.findViewById(2131624703));
        // This lookup repeats the id already used for photoPlaceholder, so the click listener ends
        // up on that same view.
        View view = finder.findViewById(2131624705);
        if (view != null) {
            view.setOnClickListener(new ReleaseViewClickListener(this));
        }
        View view2 = finder.findViewById(2131624506);
        if (view2 != null) {
            view2.setOnClickListener(new ReleaseButtonClickListener(this));
        }
        View view3 = finder.findViewById(2131624455);
        if (view3 != null) {
            view3.setOnClickListener(new ReleaseAlbumClickListener(this));
        }
        View view4 = finder.findViewById(2131624706);
        if (view4 != null) {
            view4.setOnClickListener(new ReleaseAvatarClickListener(this));
        }
        // init runs last, once every field and listener is in place. Any later setContentView call
        // runs it again.
        this.init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // From ECLAIR onward the platform calls onBackPressed itself. Requiring a repeat count of
        // zero makes a held key act only once. The event still reaches super.onKeyDown afterwards.
        if (SdkVersionHelper.getSdkInt() < VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation to the Activity lookup that onViewChanged uses through HasViews.
        return super.findViewById(id);
    }
}
