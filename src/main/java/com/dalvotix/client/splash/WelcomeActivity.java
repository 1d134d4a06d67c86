/*
 * Shows a welcome pager with a page indicator and a start button, and tells callers through
 * isFirstLaunch whether that button has ever been pressed. onCreate sets the layout, binds the
 * three views, configures the indicator and listeners, then fills the pager, and each step depends
 * on the one before it. Pressing start stores a true flag under welcomeFlagKey, opens MainActivity
 * with a "to" extra and closes this screen. Page changes move the indicator highlight to the
 * selected index.
 */
package com.dalvotix.client.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.app.SingBaseFragmentActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.widget.HackyViewPager;
import com.dalvotix.client.widget.PointWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends SingBaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	private PointWidget pointWidget;
	private HackyViewPager viewPager;
	private Button startButton;
	/**
	 * Preference key shared by isFirstLaunch, which reads it, and the start button, which writes
	 * true to it; both must use the same key.
	 */
	private static String welcomeFlagKey = "welcome_6_5_7";

	public static boolean isFirstLaunch(Context context) {
		// Negates the stored flag, so a launch counts as first until the start button has written
		// true under welcomeFlagKey.
		return !PrefsHelper.getBoolean(context, welcomeFlagKey);
	}

	/**
	 * Despite its name, this only binds the pager, indicator and start button. It must run after
	 * setContentView and before setupWidgets, which dereferences all three.
	 */
	private void onLogoutSuccess() {

		viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
		pointWidget = (PointWidget) findViewById(R.id.pointWidget);
		startButton = (Button) findViewById(R.id.start);
	}

	private void setupWidgets() {
		// Clears an app-wide static flag as soon as the welcome screen is being set up.
		MyApplication.welcomePending = false;
		pointWidget.setItemPadding(5, 0, 5, 0);
		pointWidget.setPointSize(5, 5);
		// The indicator is set up for three points, and onPageSelected highlights the one matching
		// the page index.
		pointWidget.setPointCount(3);
		pointWidget.setImageResource(R.drawable.welcome_point_select);
		viewPager.setOnPageChangeListener(this);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is stored before navigating, so any later isFirstLaunch call returns
				// false even if MainActivity fails to start.
				PrefsHelper.putBoolean(WelcomeActivity.this, welcomeFlagKey, true);
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				intent.putExtra("to", "分区");
				startActivity(intent);
				// Finishing removes the welcome screen from the back stack, so Back from
				// MainActivity does not return here.
				finish();
			}
		});
	}

	/**
	 * Builds the page list from a single inflated welcome_item view, so the adapter reports one
	 * page.
	 */
	private void setupPager() {
		List<View> views = new ArrayList<>();
		View view = LayoutInflater.from(this).inflate(R.layout.welcome_item,
				null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		views.add(view);

		viewPager.setAdapter(new WelcomePagerAdapter(views));
	}

	/**
	 * Serves a fixed list of prebuilt views. instantiateItem returns the view itself, which is why
	 * isViewFromObject can compare by identity.
	 */
	public class WelcomePagerAdapter extends PagerAdapter {
		List<View> views;

		public WelcomePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		onLogoutSuccess();
		setupWidgets();
		setupPager();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The page index is passed straight to the indicator; for example, page 1 highlights the
		// second point.
		pointWidget.setPoint(position);
	}
}
