/*
 * Subclass that binds PlayLrcFragment's view fields and then calls its initViews. onCreate puts
 * this instance's notifier in place while injectDependencies registers it, then restores the one
 * that was there before. onViewCreated fires the notifier, which calls onViewChanged. That method
 * finds each view in the root saved by onCreateView and then calls initViews.
 */
package com.dalvotix.client.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.TextPage;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayLrcFragment_ extends PlayLrcFragment implements HasViews, OnViewChangedListener{
    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    
    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Looks each view up in the inflated layout; a missing id leaves its field null, which the
        // base class's try blocks and null checks partly absorb.
        this.lyricPage = (TextPage)finder.findViewById(R.id.lyric_page);
        this.statusText = (TextView)finder.findViewById(R.id.text_status);
        this.lyricContainer = (FrameLayout)finder.findViewById(R.id.lyric_container);
        this.lyricLayout = (RelativeLayout)finder.findViewById(R.id.song_status_view);
        this.loadingBar = (ProgressBar)finder.findViewById(R.id.loading_bar);
        // Called only after all fields are set, since initViews adds click listeners and shows the
        // loading state right away.
        this.initViews();
    }

    @Override
    public View findViewById(int id) {
        // null until onCreateView has stored the root view.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationHelper.notifyViewChanged(this);
    }
}
