/*
 * Adds view binding to the dynamic details screen: once a content view is set, it looks up the
 * input layout and the list into the inherited fields and then calls onViewsReady. During onCreate
 * it makes its own notifier current so that the listener registered there is collected into
 * annotationHelper, then restores the previous notifier. Every setContentView overload fires that
 * notifier, so the fields are rebound whenever the content view is replaced.
 */
package com.dalvotix.client.find;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.XExpandAbleListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindDynamicDetailsActivity_ extends FindDynamicDetailsActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	private void registerInjection(final Bundle savedInstanceState) {
		// Registers with whichever notifier is current at the time, which onCreate has just made
		// annotationHelper.
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
	}

	@Override
	public void onViewChanged(final HasViews host) {
		inputLayout = (LinearLayout) host.findViewById(R.id.input_ll);
		listView = (XExpandAbleListView) host.findViewById(R.id.list);
		onViewsReady();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Swap first, register, then run the parent onCreate, then restore; without the swap the
		// listener would land in an outer notifier and onViewChanged would never fire from
		// setContentView.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
		registerInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_finder_dynamic_detail);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Below SDK level 5, a first, non-repeated back press is routed to onBackPressed by hand;
		// the key is still passed on to super in every case.
		if ((SdkVersionHelper.getSdkInt() < 5)) {
			if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		// Notifying after super has installed the layout means findViewById in onViewChanged can
		// already resolve the ids.
		annotationHelper.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		annotationHelper.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		annotationHelper.notifyViewChanged((HasViews) this);
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
