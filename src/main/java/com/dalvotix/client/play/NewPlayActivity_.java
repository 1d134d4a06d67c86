/*
 * Binds the player screen's view fields of NewPlayActivity after its content view is set. onCreate
 * installs its own OnViewChangedNotifier while registering itself, restores the previous notifier
 * after super.onCreate, and then sets the activity_new_play layout. Each setContentView variant
 * notifies the helper, which calls onViewChanged to look up every widget by id and then run
 * initViews.
 */
package com.dalvotix.client.play;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.widget.CircleBackClickImageButton;
import com.dalvotix.client.widget.CirclePlayImageButton;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.HackyViewPager;
import com.dalvotix.client.widget.PlaySeekBar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewPlayActivity_ extends NewPlayActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Holds this activity as its listener; every setContentView override notifies it.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    private void injectViews(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews container) {
        playButton = (CirclePlayImageButton) container.findViewById(R.id.button_play);
        pageIndicator = (CircleIndicator) container.findViewById(R.id.indicator);
        miniProgress = (ProgressBar) container.findViewById(R.id.mini_controller_progress);
        prevButton = (CircleBackClickImageButton) container.findViewById(R.id.button_prev);
        playStateIcon = (ImageView) container.findViewById(R.id.song_state_icon);
        albumArt = (ImageView) container.findViewById(R.id.image_album_art);
        shadowView = container.findViewById(R.id.shadow);
        moreButton = (CircleBackClickImageButton) container.findViewById(R.id.button_more);
        shareButton = (ImageButton) container.findViewById(R.id.button_share);
        favoriteButton = (ImageButton) container.findViewById(R.id.button_love);
        songNameView = (TextView) container.findViewById(R.id.song_name);
        durationText = (TextView) container.findViewById(R.id.duration_text);
        playModeButton = (CircleBackClickImageButton) container.findViewById(R.id.button_mode);
        backgroundView = container.findViewById(R.id.background);
        playerPanel = (RelativeLayout) container.findViewById(R.id.player_panel);
        headerText = (TextView) container.findViewById(R.id.header_text);
        positionText = (TextView) container.findViewById(R.id.position_text);
        emptyPanel = (RelativeLayout) container.findViewById(R.id.media_info_background);
        progressBar = (PlaySeekBar) container.findViewById(R.id.seek_bar);
        coverImage = (FrescoDraweeView) container.findViewById(R.id.cover_image);
        nextButton = (CircleBackClickImageButton) container.findViewById(R.id.button_next);
        viewPager = (HackyViewPager) container.findViewById(R.id.view_pager);
        downloadButton = (ImageButton) container.findViewById(R.id.button_download);
        initViews();
    }

    /**
     * The notifier swap makes injectViews register this activity with helper rather than with
     * whichever notifier was current, and restoring it afterwards keeps other registrations apart.
     * setContentView comes after super.onCreate, so the superclass's onCreate runs before any view
     * field is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(this.helper);
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        setContentView(R.layout.activity_new_play);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, a first, non-repeated press of key code 4 (KEYCODE_BACK) is routed to
        // onBackPressed; the event then goes to the superclass in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (((keyCode == 4) && (event.getRepeatCount() == 0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.helper.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.helper.notifyViewChanged(((HasViews) this));
    }

    /**
     * Plain delegation; onViewChanged reaches this method through the HasViews interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
