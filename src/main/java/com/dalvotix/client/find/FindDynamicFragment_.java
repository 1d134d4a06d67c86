/*
 * Adds view binding and click wiring to the dynamic list fragment: after the view is created it
 * fills the inherited fields for the login bar, the tabs, the flipper, the list and the no-data
 * view, attaches listeners to the no-data view and the register and login buttons, and then calls
 * init. Lookups go through rootView, captured in onCreateView, so binding only works after that
 * call. As in the activity, onCreate makes viewHelper the current notifier while the parent
 * onCreate runs, so the listener registered there belongs to this fragment.
 */
package com.dalvotix.client.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.NoDataView;
import com.dalvotix.client.widget.XXListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FindDynamicFragment_ extends FindDynamicFragment implements HasViews, OnViewChangedListener {

	private View rootView;
	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	/**
	 * The bundle is not read; the only effect is registering this fragment with the notifier that
	 * is current at that moment.
	 */
	private void readArguments(final Bundle args) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
	}

	@Override
	public void onViewChanged(final HasViews host) {
		loginBar = (RelativeLayout) host.findViewById(R.id.login_bar);
		hallRadio = (RadioButton) host.findViewById(R.id.tab_topic);
		loginButton = (Button) host.findViewById(R.id.login);
		contentFlipper = (ViewFlipper) host.findViewById(R.id.lt_state_flipper);
		heatRadio = (RadioButton) host.findViewById(R.id.tab_heat);
		tabContainer = host.findViewById(R.id.ll_radio_container);
		listView = (XXListView) host.findViewById(R.id.list);
		tabGroup = (RadioGroup) host.findViewById(R.id.rg_tab);
		noDataView = (NoDataView) host.findViewById(R.id.ndv2);
		tipText = (TextView) host.findViewById(R.id.turn_to_login_tip);
		registerButton = (Button) host.findViewById(R.id.register);
		// Each listener is attached only when its view exists in the inflated layout; a missing id
		// is skipped rather than failing.
		View clickView = host.findViewById(R.id.ndv2);
		if (clickView!= null) {
			clickView.setOnClickListener(new NoDataClickListener(this));
		}
		clickView = host.findViewById(R.id.register);
		if (clickView!= null) {
			clickView.setOnClickListener(new RegisterClickListener(this));
		}
		clickView = host.findViewById(R.id.login);
		if (clickView!= null) {
			clickView.setOnClickListener(new LoginClickListener(this));
		}
		// init runs last, so it can rely on every field above being set, or null when the layout
		// lacks that id.
		init();
	}

	@Override
	public View findViewById(final int id) {
		// Returns null before onCreateView has stored a root, or when the parent created no view.
		return ((rootView) == null ? null : rootView.findViewById(id));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The swap must surround super.onCreate so the registration in readArguments goes to
		// viewHelper, which onViewCreated later fires.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
		readArguments(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Kept so findViewById can search this tree; it must be stored before onViewCreated
		// triggers the binding.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires after super.onViewCreated, once rootView is set and the layout is complete.
		viewHelper.notifyViewChanged((HasViews) this);
	}
}
