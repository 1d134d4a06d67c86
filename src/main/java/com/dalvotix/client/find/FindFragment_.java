/*
 * Subclass that binds FindFragment's views. onCreate makes its notifier the current one while it
 * registers itself and runs super.onCreate. onCreateView keeps the root view, and onViewCreated
 * then notifies. That calls onViewChanged, which looks up titleBar and viewPager inside the root
 * and runs setupViews.
 */
package com.dalvotix.client.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.XTitleBarLinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindFragment_ extends FindFragment implements HasViews, OnViewChangedListener {

	private View rootView;

	private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
		this.initInjections(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	private void initInjections(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is stored so findViewById can search inside it.
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Notifying after super.onViewCreated means the view tree already exists when
		// onViewChanged looks up views and starts setupViews.
		this.annotationHelper.notifyViewChanged((HasViews) this);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView has stored a root.
		return (this.rootView == null ? null : this.rootView.findViewById(id));
	}

	@Override
	public void onViewChanged(HasViews finder) {
		this.titleBar = ((XTitleBarLinearLayout) finder
				.findViewById(2131624494));
		this.viewPager = ((FindViewPager) finder.findViewById(R.id.vp_find));
		// setupViews runs only after both fields are assigned, and it dereferences both of them.
		this.setupViews();
	}
}
