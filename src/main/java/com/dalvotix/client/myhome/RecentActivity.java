/*
 * Hosts one user's dynamic feed. The activity sets its layout and title bar, puts a feed fragment
 * that carries the user and a user-feed action into the layout's container, and resumes it by hand
 * 100 ms later. Activity results with request code 101, and with 100 when data came back, go on to
 * that fragment.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.find.FindDynamicFragment_;
import com.dalvotix.client.model.UserInfo;

/**
 * Shows the dynamic feed of the user passed in the intent as "com.dalvotix.client.userInfo".
 */
public class RecentActivity extends SingBaseWorkerFragmentActivity {

	public FindDynamicFragment_ dynamicFragment;
	/**
	 * Must run after setContentView and initTitleBar, because it uses helpButton, titleView and
	 * the container. The user from the intent goes into the fragment's arguments before the
	 * commit.
	 */
	private void initFragment() {
		dynamicFragment = new FindDynamicFragment_();
		helpButton.setVisibility(View.VISIBLE);
		helpButton.setImageResource(R.drawable.icon_add_black);
		titleView.setText("近况");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("com.dalvotix.client.userInfo");
		ft.replace(R.id.dynamicListView,dynamicFragment);
		Bundle args = new Bundle();
		args.putString("com.dalvotix.client.dynamic.action", "com.dalvotix.client.dynamic.user");
		args.putSerializable("com.dalvotix.client.dynamic.user", userInfo);
		args.putString("action", RecentActivity.class.getName());
		dynamicFragment.setArguments(args);
		ft.commit();
		handler.postDelayed(new DelayedFragmentRunnable(this),100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 101 is forwarded even without data; 100 is forwarded only with data.
		if (requestCode == 101 || (requestCode == 100 && data != null)) {
			dynamicFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent);
		initTitleBar();
		initFragment();
	}

	/** Resumes the feed fragment by hand once its transaction has run, so it loads its first page. */
	static class DelayedFragmentRunnable implements Runnable {
		private final RecentActivity activity;

		DelayedFragmentRunnable(RecentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.dynamicFragment.manualResume();
		}
	}
}
