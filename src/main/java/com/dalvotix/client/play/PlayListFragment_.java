/*
 * Subclass that binds PlayListFragment's view fields and then calls its initViews. onCreate swaps
 * in this instance's notifier, so the registration in injectDependencies goes to it, and restores
 * the previous notifier afterwards. After the view is created, onViewCreated notifies the helper,
 * which calls onViewChanged. That method looks up each view by id in the root kept by onCreateView
 * and then runs initViews.
 */
package com.dalvotix.client.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.XXListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayListFragment_ extends PlayListFragment implements HasViews, OnViewChangedListener{
    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Each field is read from the inflated layout, so a layout without one of these ids leaves
        // that field null.
        this.deleteButton = (Button)finder.findViewById(R.id.btn_delete);
        this.emptyLayout = (RelativeLayout)finder.findViewById(R.id.r_song_play_empty);
        this.statusText = (TextView)finder.findViewById(R.id.text_status);
        this.countText = (TextView)finder.findViewById(R.id.text_counter);
        this.statusLayout = (RelativeLayout)finder.findViewById(R.id.song_status_view);
        this.loadingBar = (ProgressBar)finder.findViewById(R.id.loading_bar);
        this.actionButton = (Button)finder.findViewById(2131624951);
        this.headerImage = (ImageView)finder.findViewById(R.id.btn_action);
        this.listView = (XXListView)finder.findViewById(R.id.songs_lv);
        this.playlistLayout = (RelativeLayout)finder.findViewById(R.id.r_song_play_list);
        // initViews runs only after every field above is assigned, because it uses them right
        // away.
        this.initViews();
    }

    @Override
    public View findViewById(int id) {
        // Returns null until onCreateView has stored the root view.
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
