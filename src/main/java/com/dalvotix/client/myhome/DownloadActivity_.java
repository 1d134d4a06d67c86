/*
 * Subclass of DownloadActivity that binds its views and click handlers through the
 * AndroidAnnotations view-change notifier. onCreate installs this activity's own notifier,
 * registers the activity with it, then restores the previous notifier. Each setContentView
 * overload then fires that notifier, which calls onViewChanged to fill the view fields, attach the
 * back and help click listeners, and finally call afterViews.
 */
package com.dalvotix.client.myhome;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.RectAnimationParentView;

public final class DownloadActivity_
    extends DownloadActivity
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    /**
     * Holds this activity as its only listener; each setContentView overload fires it.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier argumentsHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    private void inject(Bundle savedInstanceState) {
    	// Registration goes to whichever notifier is currently installed, which onCreate has just
    	// set to argumentsHelper.
    	org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
    	// findViewById returns null for an id missing from the layout, so these fields may stay
    	// null.
    	backButton15 = ((ImageView) hasViews.findViewById(R.id.client_layer_back_button));
    	titleText = ((TextView) hasViews.findViewById(R.id.client_layer_title_text));
    	viewPager = ((FindViewPager) hasViews.findViewById(R.id.viewPager));
    	helpButton8 = ((RectAnimationParentView) hasViews.findViewById(R.id.client_layer_help_button));
        // The view is looked up again so the click listener is attached only when it exists.
        View view_client_layer_back_button = hasViews.findViewById(R.id.client_layer_back_button);
        if (view_client_layer_back_button!= null) {view_client_layer_back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	DownloadActivity_.this.onBackClick();
            }
        });;
        }
        View view_client_layer_help_button = hasViews.findViewById(R.id.client_layer_help_button);
        if (view_client_layer_help_button!= null) {view_client_layer_help_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	DownloadActivity_.this.onHelpClick();
            }
        });;
        }
    	// Runs after every field and listener is set, so afterViews can rely on them.
    	afterViews();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The notifier in place before is kept so it can be put back after registration.
        org.androidannotations.api.view.OnViewChangedNotifier previousEmptyCache = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(argumentsHelper);
        this.inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations elsewhere out of this
        // activity's notifier.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousEmptyCache);
        // Inflating the layout fires argumentsHelper, which triggers onViewChanged.
        setContentView(R.layout.activity_download);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    	argumentsHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    	argumentsHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    	argumentsHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key goes to onBackPressed only below SDK level 5 and only on the first,
    	// non-repeated press. The event still reaches super in every case.
    	if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5
    			&& keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		this.onBackPressed();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation, which satisfies HasViews.
        return super.findViewById(id);
    }

}
