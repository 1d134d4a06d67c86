/*
 * Fragment subclass that finds its song list view once its view exists. onCreate registers this
 * fragment with its own notifier, onCreateView keeps the root view, and onViewCreated fires the
 * notifier so onViewChanged can look up the list through findViewById.
 */
package com.dalvotix.client.dj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.XXListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddDJSongFragment_ extends AddDJSongFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private View rootView;

    public AddDJSongFragment_()
    {
    }

    @Override
    public View findViewById(int i)
    {
        // Until onCreateView has stored the root view, lookups yield null rather than searching a
        // hierarchy that does not exist yet.
        if(rootView == null)
            return null;
        else
            return rootView.findViewById(i);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        listView = (XXListView)hasViews.findViewById(R.id.lv_add_dj_songlist);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Swaps in this fragment's notifier so init_ registers into it, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Stored so findViewById can search it; the fragment lifecycle calls this before
        // onViewCreated, where the notification needs it.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        annotationHelper.notifyViewChanged((HasViews)this);
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
    }
}
