/*
 * Hosts three message pages in a view pager and keeps a row of three radio buttons in step with
 * it: page 0 is a MsgFragment, page 1 a LyFragment and page 2 the in-station letter fragment, each
 * with its radio button and title at the same index. onCreate restores two saved values, then sets
 * the layout, finds views, binds listeners and builds content, in that order. Checking a radio
 * moves the pager and selecting a page checks its radio, so each side drives the other. A
 * broadcast receiver is registered while content is built and unregistered in onDestroy, and
 * observer updates reload the station page.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.player.SongObservable;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.message.MessageInStationFragment;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.LyFragment;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.FindViewPager;
import com.dalvotix.client.widget.MoveCursorForALL;
import com.dalvotix.client.widget.MsgRadioButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends SingBaseWorkerFragmentActivity {
	
	/**
	 * Made visible in initViews; a click opens the visitor screen for the logged-in user taken
	 * from UserApi, not for userId.
	 */
	private ImageView headerIcon;
	private int userId;
	/**
	 * Passed to setCurrentItem in initContent; as an int field it starts at 0.
	 */
	private int initialTab;

	/**
	 * Registered for four app actions in registerMessageReceiver; onDestroy must unregister it, as
	 * an activity destroyed while still registered leaks the receiver.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	

	/**
	 * Reads the user id from the launching intent; it is -1 when the extra is absent.
	 */
	private void readUserIdExtra() {
		userId = getIntent().getIntExtra("com.dalvotix.client.userId", -1);
	}

	/**
	 * Runs for intents delivered to an existing instance through onNewIntent, and a null intent or
	 * action returns at once. Only the polling action matters: when the player's song is a PT song
	 * and the player is playing, paused or in state 1, playback is paused and a ScoreLeave event
	 * is counted, and debug builds also record it through EventStatistics.
	 */
	private void handleScoreLeaveIntent(Intent intent) {
		if (intent == null || null == intent.getAction())
			return;
		if (intent.getAction().equals(com.dalvotix.client.polling.PollingHelper.ACTION)) {
			Song song = PlaybackServiceUtil.getPlayerSong();
			if (null != song) {
				if (song.isPT()
						&& (PlaybackServiceUtil.isPlaying()
								|| PlaybackServiceUtil.isPauseing() || PlaybackServiceUtil
								.getState() == 1)) {// 若是是新歌&&播放中&&

					PlaybackServiceUtil.pause();
					Logger.e("lcxc", "歌曲播放中，离开新歌评分页次数");
					MobclickAgent.onEvent(MyApplication.getInstance(), "Score",
							"ScoreLeave");
					if (Logger.isDebug()) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("ScoreLeave", "歌曲播放中，离开新歌评分页次数");
						analytics.event.stats.core.EventStatistics.getInstance().onEvent(
								"Score歌曲评分相关", params, 1);
					}
				}
			}
		}
	}
	protected MoveCursorForALL tabCursor;
	/**
	 * Checks the related radio, which through the listener from bindListeners moves the pager to
	 * page 0 when the radio was unchecked, and resets the label text.
	 */
	final void selectRelatedTab(int count) {
		relatedRadio.setChecked(true);
		relatedRadio.setText("与我相关");
	}
	/**
	 * Unchecks the station radio and resets its label; unchecking moves no page, because each
	 * radio listener acts only when isChecked is true.
	 */
	final void selectStationTab(int count) {
		stationRadio.setChecked(false);
		stationRadio.setText("站内信");
	}

	/**
	 * Must run before bindListeners, which attaches listeners to the fields found here, and before
	 * initContent, which gives the pager its adapter.
	 */
	protected void initViews() {
		viewPager = (FindViewPager) findViewById(R.id.viewpager);
		// With three pages, a limit of 2 keeps every page's fragment alive whichever page is
		// showing, so switching tabs does not recreate them.
		viewPager.setOffscreenPageLimit(2);

		tabContainer = (LinearLayout) findViewById(R.id.tab_container);
		relatedRadio = (MsgRadioButton) findViewById(R.id.related_with_me);
		messageRadio = (MsgRadioButton) findViewById(R.id.message_lyrics);
		stationRadio = (MsgRadioButton) findViewById(R.id.message_in_station);
		
		PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.tabStrip);
		tabStrip.setTabIndicatorColor(getResources().getColor(
				R.color.tab_indicator_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_indicator_color));

		TextView title = (TextView) findViewById(R.id.ksing_nav_title);
		title.setText("消息");

		// This text view works as a back control: empty text, no background, and bindListeners
		// makes a click finish the activity.
		titleView = (TextView) findViewById(R.id.ksing_nav_title_text);
		titleView.setSingleLine(true);
		titleView.setPadding(10, 3, 10, 3);
		titleView.setBackgroundDrawable(null);
		titleView.setText("");
		titleView.setBackgroundColor(0);

		headerIcon = (ImageView) findViewById(R.id.ksing_nav_left_imageview);
		headerIcon.setVisibility(View.VISIBLE);
	}

	TextView titleView;
	/**
	 * One-shot guards for the first-layout radio sync in initContent; page 1 and page 2 share
	 * messageTabReady.
	 */
	boolean relatedTabReady = true;
	boolean messageTabReady = true;
	/**
	 * Radios are looked up again by the same ids initViews uses, so the fields keep pointing at
	 * the same views that already carry listeners.
	 */
	private void initContent() {
		relatedRadio = (MsgRadioButton) findViewById(R.id.related_with_me);
		messageRadio = (MsgRadioButton) findViewById(R.id.message_lyrics);
		stationRadio = (MsgRadioButton) findViewById(R.id.message_in_station);

		tabTitles = new ArrayList<String>();
		tabTitles.add("与我相关");
		tabTitles.add("留言");
		tabTitles.add("站内信");
		
		// Runs after the tab row's first layout: it removes itself so it acts once, then syncs the
		// radio with the pager's current page under the ready flags.
		tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists only from API 16; this branch sends API 16
				// and below to the deprecated name.
				if(Build.VERSION.SDK_INT>16){
					tabContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					tabContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				int index = viewPager.getCurrentItem();
				switch(index){
				case 0:
					if(relatedTabReady){
						relatedRadio.setChecked(true);
						relatedTabReady = false;
					}
					break;
				case 1:
					if(messageTabReady){
						relatedRadio.setChecked(false);
						messageTabReady = false;
					}
					break;
				case 2:
					if(messageTabReady){
						stationRadio.setChecked(false);
						messageTabReady = false;
					}
					break;
				}
			}
		});
		
		lyFragment = LyFragment.newInstance(true);
		stationFragment = MessageInStationFragment.newInstance();
		msgFragment = MsgFragment.newInstance();

		// Insertion order fixes the page index: msgFragment 0, lyFragment 1, stationFragment 2,
		// which matches tabTitles and the indices both listeners use.
		fragments = new ArrayList<Fragment>();
		fragments.add(msgFragment);
		fragments.add(lyFragment);
		fragments.add(stationFragment);
		viewPager.setAdapter(new MessageFragmentAdapter(getSupportFragmentManager(),
				fragments, tabTitles));

		viewPager.setCurrentItem(initialTab);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Starts a MobclickAgent page per position (1 CommentActivity, 2 MsgActivity, any
				// other NewScore) and resumes the session for this activity.
				currentTab = position;

				if (currentTab == 1) { 
					MobclickAgent.onPageStart("CommentActivity");
					MobclickAgent.onResume(MessageActivity.this);
				}else if(currentTab==2){
					MobclickAgent.onPageStart("MsgActivity");
					MobclickAgent.onResume(MessageActivity.this);
				}
				else {
					MobclickAgent.onPageStart("NewScore");
					MobclickAgent.onResume(MessageActivity.this);
				}
				
				// Keeps the radios in step with swipes; checking a radio fires its listener, which
				// calls setCurrentItem for the page already shown and logs an LY_tab event.
				switch(position){
				case 0:
					relatedRadio.setChecked(true);
					break;
				case 1:
					messageRadio.setChecked(true);
					// Each arrival on page 1 refreshes the LyFragment list, passing false.
					lyFragment.refreshList(false);
					break;
				case 2:
					stationRadio.setChecked(true);
					break;
				}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		int myShareMessageCount, in_station_count;
		// Paired with unregisterReceiver in onDestroy; initContent runs once per onCreate, so the
		// receiver is registered once per instance.
		registerMessageReceiver();

		// Unread counts come from UnreadCounts at creation only.
		myShareMessageCount = com.dalvotix.client.polling.UnreadCounts.getRelatedCount(this);
		in_station_count = com.dalvotix.client.polling.UnreadCounts.getLetterCount(this);
		selectRelatedTab(myShareMessageCount);
		selectStationTab(in_station_count);
	}

	private void registerMessageReceiver() {
		IntentFilter messageFilter = new IntentFilter();
		messageFilter.addAction("com.dalvotix.client.new_msg");
		messageFilter.addAction("com.dalvotix.client.unread");
		messageFilter.addAction("com.dalvotix.client.up_success");
		messageFilter.addAction("com.dalvotix.client.connectivity");
		registerReceiver(messageReceiver, messageFilter);
	}

	/**
	 * Each radio listener acts only on becoming checked, moving the pager to its index and logging
	 * an LY_tab event; uncheck events are ignored.
	 */
	private void bindListeners() {
		relatedRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewPager.setCurrentItem(0);
					MobclickAgent.onEvent(MessageActivity.this, "LY_tab", "msg_me");
				}
			}
		});
		messageRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewPager.setCurrentItem(1);
					MobclickAgent.onEvent(MessageActivity.this, "LY_tab", "msg_comment");
				}
			}
		});
		stationRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewPager.setCurrentItem(2);
					MobclickAgent.onEvent(MessageActivity.this, "LY_tab", "msg_in");
				}
			}
		});
		headerIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, com.dalvotix.client.myhome.visitor.VisitorActivity.class);
				intent.putExtra("com.dalvotix.client.userId",
						UserApi.getUserId());

				startActivity(intent);
			}
		});
		titleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while page 2 is showing; on any other page this override
		// passes them to no child fragment.
		if (viewPager.getCurrentItem() == 2 && null != stationFragment) {
			stationFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private ArrayList<String> tabTitles;

	MsgRadioButton relatedRadio;
	MsgRadioButton messageRadio;
	MsgRadioButton stationRadio;

	FindViewPager viewPager;

	/**
	 * Set on every page selection; it is 1 until the first selection.
	 */
	int currentTab = 1;

	ArrayList<Fragment> fragments;
	LyFragment lyFragment;
	MessageInStationFragment stationFragment;
	private MsgFragment msgFragment;
	LinearLayout tabContainer;

	/**
	 * Serves fragments and titles by position from the lists it is handed, with no copy made;
	 * titles need at least as many entries as fragments, since getCount comes from the fragment
	 * list and getPageTitle indexes titles with the same position.
	 */
	public static class MessageFragmentAdapter extends
			android.support.v4.app.FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;
		private ArrayList<String> fragmentsTitles;

		public MessageFragmentAdapter(FragmentManager fm,
				java.util.ArrayList<Fragment> fragments,
				java.util.ArrayList<String> titles) {
			super(fm);
			fragmentsList = fragments;
			fragmentsTitles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentsTitles.get(position);
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}
	}

	/**
	 * Read from the saved bundle in onCreate and written back unchanged in onSaveInstanceState, so
	 * they only carry over across recreation.
	 */
	int savedIndex;
	float savedTabPercent;

	/**
	 * Because bindListeners runs before initContent, the radio checks made while content is built
	 * already move the pager. The STOPSONG broadcast is sent after all setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			savedIndex = savedInstanceState
					.getInt("index");
			savedTabPercent = savedInstanceState
					.getFloat("tabPercent");

		}
		setContentView(R.layout.activity_msg);
		readUserIdExtra();
		initViews();
		bindListeners();
		initContent();
		sendBroadcast(new Intent("com.dalvotix.cleint.grade.STOPSONG"));
	}

	/**
	 * Drops the fragment references and unregisters the receiver from initContent; unregistering
	 * the same receiver twice throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lyFragment = null;
		stationFragment = null;
		msgFragment=null;
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleScoreLeaveIntent(intent);
	}

	/**
	 * Stores userId under the launch extra's key with the two round-tripped values; onCreate takes
	 * userId from the intent, not from this bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			outState.putInt("com.dalvotix.client.userId", userId);
			outState.putInt("index", savedIndex);
			outState.putFloat("tabPercent", savedTabPercent);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Observer callback; data must be a non-null String here, and "message_update" reloads the
	 * station page through its onRefresh.
	 */
	@Override
	public void update(SongObservable observable, Object data) {
		super.update(observable, data);
		String str = (String) data;
		if (str.equals("message_update")) {
			stationFragment.onRefresh();
		}
	}
}
