/*
 * Activity subclass that stores the title, back and help views of its layout in parent fields and
 * routes the two buttons' clicks to openPlayPage and onBackClick. onCreate registers this instance
 * with its own notifier around the parent's onCreate, then loads the layout. Each setContentView
 * overload notifies after setting content, which calls onViewChanged to bind fields and listeners
 * and then afterViews.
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

public final class DJCollectionActivity_ extends DJCollectionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // The casts assume the layout's widget types; an absent id leaves the field null rather
        // than failing.
        helpButton = (RectAnimationParentView)hasViews.findViewById(R.id.client_layer_help_button);
        backButton = (ImageView)hasViews.findViewById(R.id.client_layer_back_button);
        titleView = (TextView)hasViews.findViewById(R.id.client_layer_title_text);
        // Looked up again for the listener; if the id is absent, no listener is set.
        View view = hasViews.findViewById(R.id.client_layer_help_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    DJCollectionActivity_.this.openPlayPage();
                }

            });
        view = hasViews.findViewById(R.id.client_layer_back_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    DJCollectionActivity_.this.onBackClick();
                }

            });
        // Called after fields and listeners are set, so the parent can rely on them here.
        afterViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The static register call in init_ goes to whichever notifier is current, so this
        // instance's notifier is swapped in first and the previous one restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.dj_collection_activity);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // Below API level 5 the platform does not call onBackPressed itself, so a first,
        // non-repeated back-key press is routed there; the event still reaches the parent.
        if(SdkVersionHelper.getSdkInt() < 5 && i == 4 && keyevent.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void setContentView(int i)
    {
        super.setContentView(i);
        annotationHelper.notifyViewChanged((HasViews)this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        annotationHelper.notifyViewChanged((HasViews)this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        annotationHelper.notifyViewChanged((HasViews)this);
    }

    public DJCollectionActivity_()
    {
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
