/*
 * Shows a two-page collection screen: a view pager with a FavoriteFragment at index 0 and a
 * DJCollectionlistFragment at index 1. A radio group acts as the visible tab bar, and the pager's
 * own tab strip is hidden. Once the views are bound, initViews builds matching fragment and title
 * lists and hands them to DJTabAdapter. Listener objects that receive this activity handle page
 * changes, radio checks and layout passes. The back key goes to the favorites page first, so an
 * open edit bar closes before the activity does.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.myhome.FavoriteFragment;
import com.dalvotix.client.play.ui.PlayerActivity;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.LoadingDialog;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.umeng.analytics.MobclickAgent;

import analytics.event.stats.core.EventStatistics;

import com.zaltatro.framework.component.debug.Logger;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_dj_collection_list)
public class DJCollectionlistActivity extends SingBaseWorkerFragmentActivity {
	protected LoadingDialog progressDialog;
	@ViewById(R.id.header_icon)
	ImageView headerIcon;
	@ViewById(R.id.header_title)
	TextView titleView;

	@ViewById(R.id.collection)
	RectAnimationParentView animationParent;
	@ViewById
	RadioGroup tabGroup;
	@ViewById
	PagerTabStrip tabStrip;
	@ViewById
	FindViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;
	@ViewById
	LinearLayout contentLayout;

	/**
	 * Runs after the view fields are set, so it may use them directly; the base setup runs first.
	 */
	@AfterViews
	public void initViews() {

		super.initViews();
		headerIcon.setVisibility(View.VISIBLE);
		animationParent.setVisibility(View.VISIBLE);

		titleView.setText("我的收藏");
		// Titles pair by index with the fragments below, so both lists must keep the same order.
		titles = new ArrayList<String>();
		titles.add("收藏的歌曲");
		titles.add("收藏的歌单");

		// Kept as a field because onKeyDown casts index 0 to FavoriteFragment; reordering this
		// list breaks that cast.
		fragments = new ArrayList<Fragment>();
		fragments.add(new FavoriteFragment());
		fragments.add(new DJCollectionlistFragment());
		viewPager.setAdapter(new DJTabAdapter(this, getSupportFragmentManager(),
				fragments, titles));
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new TabLayoutListener(this));
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
		((RadioButton) tabGroup.getChildAt(0))
				.setOnCheckedChangeListener(new FavoriteTabCheckListener(this));
		((RadioButton) tabGroup.getChildAt(1))
				.setOnCheckedChangeListener(new ListTabCheckListener(this));
		// The pager's strip is hidden, leaving the radio group as the only tab control.
		tabStrip.setVisibility(View.GONE);
	}


	@Click
	public void onBackClicked() {
		finish();
	}

	/**
	 * Opens the player and counts the entry with the analytics agent; the second counter is
	 * recorded only in debug builds.
	 */
	@Click(R.id.collection)
	void onPlayEntryClicked() {
		Intent intent = new Intent();
		intent.setClass(this, PlayerActivity.class);
		startActivity(intent);
		MobclickAgent.onEvent(this, "enterintoPlayPageCount");
		if (Logger.isDebug()) {
			EventStatistics.getInstance().onEvent(
					"点击次数-播放页入口", 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the favorites page, at index 0, can consume the back key.
			if (viewPager != null && viewPager.getCurrentItem() == 0) {
				try {
					// Any exception here, such as a ClassCastException or a null edit bar, is
					// swallowed and the normal back handling runs.
					FavoriteFragment favFragment = (FavoriteFragment) fragments
							.get(0);
					if (favFragment.editBar.getVisibility() == View.VISIBLE) {
						// Dismiss the visible bar through the fragment's own click handler
						favFragment.clickListener.onClick(favFragment.headerButton);
						return true;

					}
				} catch (Exception e) {
					// Fall through to the default back handling
				}
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
