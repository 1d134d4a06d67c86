/*
 * Binds the views of DJCollectionlistActivity and runs its setup. onCreate installs this
 * instance's notifier, registers the activity with it, runs the parent onCreate, restores the
 * previous notifier and then inflates the layout. Each setContentView variant notifies that
 * notifier, which calls onViewChanged to look up the fields, attach click listeners and call
 * initViews. initViews therefore runs again on every setContentView call.
 */
package com.dalvotix.client.dj;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.RectAnimationParentView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DJCollectionlistActivity_ extends DJCollectionlistActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ adds the listener to whichever notifier is current, so
        // this instance's notifier is swapped in first and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here, after the restore, fires onViewChanged through this instance's notifier.
        setContentView(R.layout.activity_dj_collection_list);
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id.
        headerIcon = (ImageView) hasViews.findViewById(R.id.header_icon);
        tabGroup = (RadioGroup) hasViews.findViewById(R.id.tabGroup);
        titleView = (TextView) hasViews.findViewById(R.id.header_title);
        animationParent = (RectAnimationParentView) hasViews.findViewById(R.id.collection);
        tabStrip = (PagerTabStrip) hasViews.findViewById(R.id.tabStrip);
        contentLayout = (LinearLayout) hasViews.findViewById(R.id.contentLayout);
        viewPager = (FindViewPager) hasViews.findViewById(R.id.viewPager);
        // Listeners are attached only to views present in the layout.
        View headerIconView = hasViews.findViewById(R.id.header_icon);
        if (headerIconView != null) {
            headerIconView.setOnClickListener(new HeaderIconClickListener(this));
        }
        View collectionView = hasViews.findViewById(R.id.collection);
        if (collectionView != null) {
            collectionView.setOnClickListener(new CollectionClickListener(this));
        }
        // Called last so every field assigned above is set before setup uses it.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5, a first, non-repeated back press also calls onBackPressed. The
        // key is passed on to the parent's handling either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && (event.getRepeatCount() == 0)) {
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
