/*
 * Binds the seven view fields of PlayAfflatusFragment once the fragment's view exists. onCreate
 * registers this fragment with its own OnViewChangedNotifier, and onCreateView keeps the inflated
 * root. onViewCreated then notifies the helper, so onViewChanged looks up each widget in that root
 * and calls initViews.
 */
package com.dalvotix.client.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.CommentTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayAfflatusFragment_ extends PlayAfflatusFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    private void injectViews(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = (RelativeLayout) hasViews.findViewById(R.id.container);
        shareLayout = (LinearLayout) hasViews.findViewById(R.id.shareLayout);
        imageView = (ImageView) hasViews.findViewById(R.id.imageView);
        lyricsView = (CommentTextView) hasViews.findViewById(R.id.lyricsView);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progressBar);
        messageView = (TextView) hasViews.findViewById(R.id.messageView);
        scrollView = (ScrollView) hasViews.findViewById(R.id.scrollView);
        initViews();
    }

    @Override
    public View findViewById(int id) {
        // Searches only the view returned by onCreateView, so lookups made before it return null.
        return (this.rootView == null)?null:this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(this.helper);
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The notification runs after the superclass's onViewCreated and after the root is stored,
        // binding the fields and then calling initViews.
        super.onViewCreated(view, savedInstanceState);
        this.helper.notifyViewChanged(((HasViews) this));
    }

}
