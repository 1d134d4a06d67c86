/*
 * Hosts two MusicianContentFragment pages in a ViewPager, type 1 under the first tab and type 3
 * under the second, with a title bar and a cursor that track the swipe. Both pages register as
 * observers on the shared MusicianNotifier, which publishUpdate feeds with follow changes. Pages
 * load lazily: onLoad is posted 200 ms after the first page is set up or a page is selected. When
 * a swipe settles, the visible page redraws its list.
 */
package com.dalvotix.client.musician;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.widget.MoveCursorForALL;
import com.dalvotix.client.widget.XTitleBarLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐人主页，包括推荐和新入驻两个页面
 */
public class MusicianFragment extends SingBaseWorkerFragment {

	private ViewPager viewPager;
	private XTitleBarLinearLayout titleBar;
	private MoveCursorForALL moveCursor;

	protected List<MusicianContentFragment> contentFragments;

	/**
	 * The arguments are posted in the order MusicianContentFragment.update reads them: id, follow
	 * status, type, position.
	 */
	public static void publishUpdate(int id, int follow, int type, int position) {
		MusicianNotifier.getInstance().postMessage(Integer.valueOf(id), Integer.valueOf(follow), Integer.valueOf(type),
				Integer.valueOf(position));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.musician_fragment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initViews();
		initFragments();
		bindListeners();
		super.onActivityCreated(savedInstanceState);
	}

	private void bindListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				titleBar.selectTab(position);
				// onLoad is posted after 200 ms instead of being called directly; it fetches only
				// while that page's list is still empty.
				mUiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						contentFragments.get(position).onLoad();
					}
				}, 200);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				titleBar.onPageScrolled(position, positionOffset);
				moveCursor.updateCursorPosition(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When a swipe settles, the current page's list is refreshed through its
				// one-at-a-time 263 message.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					contentFragments.get(viewPager.getCurrentItem()).onRefresh2();
				}
			}
		});
		titleBar.setOnCheckedChangeListener(new XTitleBarLinearLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				viewPager.setCurrentItem(position);

			}
		});
		// backButton here opens SearchActivity instead of going back.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initFragments() {
		MusicianNotifier notifier = MusicianNotifier.getInstance();
		// The notifier is obtained through getInstance, so observers left by an earlier instance
		// of this fragment are removed before the new pages register.
		notifier.deleteObservers();
		notifier.bindHandler(mBackgroundHandler);
		// A limit of 2 with two pages keeps both fragments alive, so switching tabs does not
		// destroy either list.
		viewPager.setOffscreenPageLimit(2);
		setTitleText("音乐人");

		contentFragments = new ArrayList<MusicianContentFragment>();
		MusicianContentFragment popularFragment = new MusicianContentFragment(
				1);
		contentFragments.add(popularFragment);
		notifier.addObserver(popularFragment);
		MusicianContentFragment newFragment = new MusicianContentFragment(
				3);
		contentFragments.add(newFragment);
		notifier.addObserver(newFragment);
		viewPager.setAdapter(new ContentPagerAdapter(getChildFragmentManager(), contentFragments));
		// Titles follow the order of contentFragments, and moveCursor was given two parts to
		// match.
		titleBar.setTitles(new String[] { "推荐", "新入驻" });
		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				contentFragments.get(0).onLoad();
			}
		}, 200);
	}

	private void initViews() {
		bindViews(mView);
		viewPager = (ViewPager) mView.findViewById(R.id.vp_musician);
		titleBar = (XTitleBarLinearLayout) mView.findViewById(R.id.rg_title_common);
		moveCursor = (MoveCursorForALL) mView.findViewById(R.id.mc);
		moveCursor.setPartCount(2);
	}

	/**
	 * Serves the fixed list of fragments built in initFragments; getItem returns those stored
	 * instances rather than creating new ones.
	 */
	class ContentPagerAdapter extends FragmentPagerAdapter {

		private List<MusicianContentFragment> fragments;

		public ContentPagerAdapter(FragmentManager fm, List<MusicianContentFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
