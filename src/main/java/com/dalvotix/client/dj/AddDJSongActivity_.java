/*
 * Activity subclass that attaches click handlers to the back and help buttons of its layout once
 * content is set, sending them to onBackClick and openPlayPage. onCreate registers this instance
 * with its own notifier around the parent's onCreate, then loads the layout. Each setContentView
 * overload then notifies, which runs onViewChanged to attach the listeners and finally afterViews.
 */
package com.dalvotix.client.dj;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.framework.component.base.ViewPager;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.MoveCursorForALL;
import com.dalvotix.client.widget.RectAnimationParentView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddDJSongActivity_
    extends AddDJSongActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Window features may only be requested before any content is set, which is why this runs
        // ahead of super.onCreate and the setContentView call.
        requestWindowFeature(1);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Each lookup is null-checked, so a layout without this id just gets no listener instead
        // of failing.
        View view = hasViews.findViewById(R.id.client_layer_back_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    AddDJSongActivity_.this.onBackClick();
                }

            });
        view = hasViews.findViewById(R.id.client_layer_help_button);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    AddDJSongActivity_.this.openPlayPage();
                }

            });
        // Runs last, so the parent's afterViews sees both listeners already attached.
        afterViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The static register call in init_ goes to whichever notifier is current, so this
        // instance's is swapped in first and the previous one restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.add_dj_activity);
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

    public AddDJSongActivity_()
    {
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
