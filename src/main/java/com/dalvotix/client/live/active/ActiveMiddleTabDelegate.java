/*
 * Drives the middle panel of an activity live room. It has three tabs (detail, fans rank,
 * audience) backed by fragments in a ViewPager, and a marquee banner that plays incoming gift
 * messages one after another. The constructor reuses any fragments the fragment manager already
 * holds and fixes their order. onViewReady then binds the views, builds the pager adapter and
 * selects tab 0. Gifts pass through giftQueue, and the onEventMainThread handlers update the
 * stored live state and the viewer count label.
 */
package com.dalvotix.client.live.active;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.live.AudienceListFragment;
import com.dalvotix.client.live.base.LiveBaseTabDelegate;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.bean.ActiveDetailInfo;
import com.dalvotix.client.live.bean.GiftMessage;
import com.dalvotix.client.live.data.GiftFragmentLookup;
import com.dalvotix.client.live.event.LiveStateEvent;
import com.dalvotix.client.live.event.ViewerCountEvent;
import com.dalvotix.client.live.ui.ActiveTabListener;
import com.dalvotix.client.util.ToastUtil;
import com.dalvotix.client.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.LinkedList;

public class ActiveMiddleTabDelegate extends LiveBaseTabDelegate implements ActiveTabListener {
	ArrayList fragments;
	LinkedList giftQueue;
	boolean showing;
	boolean bannerShown;
	private ActiveMiddleTabDelegate$FragmentViewPagerAdapter pagerAdapter;
	LoadingDialog loadingDialog;
	private ViewPager viewPager = null;
	private View[] tabViews;
	private int currentTab;
	private AudienceListFragment audienceFragment;
	private ActiveDetailFragment detailFragment;
	private ActiveFansRankListFragment fansRankFragment;
	private ViewPager.OnPageChangeListener pageListener;

	LinearLayout tipContainer;
	TextView giftNameText;
	private ImageView giftIcon;
	LinearLayout giftMarquee;
	LinearLayout closeButton;
	LinearLayout bannerContainer;
	LinearLayout contentContainer;

	public ActiveMiddleTabDelegate(SingBaseWorkerFragmentActivity activity, ActiveInfo config) {
		super(activity, config);
		this.viewPager = null;
		// Filled in bindViews; index 0 is the detail tab, 1 the fans rank tab and 2 the audience
		// tab, matching the fragment order.
		this.tabViews = new View[3];

		// -1 means no tab has been chosen yet, so the first selectTab(0) is not stopped by its
		// same-index check.
		this.currentTab = -1;

		this.fragments = new ArrayList();

		this.giftQueue = new LinkedList();

		this.showing = false;

		this.bannerShown = false;

		this.pageListener = new TabPageChangeListener(this);

		this.tabClickListener = new TabClickListener(this);

		// Reuse fragments the fragment manager still holds.
		if (activity.getSupportFragmentManager().findFragmentByTag( AudienceListFragment.class.getSimpleName())!= null) {
			this.audienceFragment = ((AudienceListFragment)activity
					.getSupportFragmentManager().findFragmentByTag(
							AudienceListFragment.class.getSimpleName()));
		} else {
			this.audienceFragment = new AudienceListFragment();
		}

		if (activity.getSupportFragmentManager().findFragmentByTag(ActiveDetailFragment.class.getSimpleName()) != null) {
			this.detailFragment = ((ActiveDetailFragment)activity
					.getSupportFragmentManager().findFragmentByTag(
							ActiveDetailFragment.class.getSimpleName()));
		} else {
			this.detailFragment = new ActiveDetailFragment();
		}

		if (activity.getSupportFragmentManager().findFragmentByTag(ActiveFansRankListFragment.class.getSimpleName()) != null) {
			this.fansRankFragment = ((ActiveFansRankListFragment)activity
					.getSupportFragmentManager().findFragmentByTag(
							ActiveFansRankListFragment.class.getSimpleName()));
		} else {
			this.fansRankFragment = new ActiveFansRankListFragment();
		}
		// The order of this list sets the pager positions, and it must match tabViews and the tab
		// indices used in selectTab.
		this.fragments.add(this.detailFragment);
		this.fragments.add(this.fansRankFragment);
		this.fragments.add(this.audienceFragment);

		setTitle(this.activity.getResources().getString(R.string.active_detail));
	}


	/**
	 * Width in pixels of the text drawn with the view's current paint; used to size the marquee.
	 */
	public static int measureTextWidth(TextView textView, String text) {
		return (int) textView.getPaint().measureText(text);
	}


	/**
	 * Tells each attached tab fragment whether its position equals index. It skips positions where
	 * no fragment is found, detached fragments, and fragments of other types.
	 */
	private void notifyFragmentsSelected(int index) {
		FragmentManager fm = this.activity.getSupportFragmentManager();

		for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
			Fragment f = GiftFragmentLookup.findFragment(fm,
					this.viewPager, i);
			if ((f == null) || (f.isDetached())) {
				continue;
			}
			if (!(f instanceof SingBaseWorkerTabFragment)){
				continue;
			}
			((SingBaseWorkerTabFragment) f).setTabSelected(i == index);
		}
	}



	private View.OnClickListener tabClickListener;

	private void bindViews(View contentView) {
		tipContainer = (LinearLayout) contentView.findViewById(R.id.tip_ll);
		giftNameText = (TextView) contentView.findViewById(R.id.gift_name_tv);
		giftIcon = (ImageView) contentView.findViewById(R.id.gift_icon_iv);
		giftMarquee = (LinearLayout) contentView
				.findViewById(R.id.marquee_banner_ll);
		closeButton = (LinearLayout) contentView
				.findViewById(R.id.gift_tip_close_ll);
		bannerContainer = (LinearLayout) contentView
				.findViewById(R.id.gift_banner_container_ll);
		giftMarquee = (LinearLayout) contentView
				.findViewById(R.id.marquee_banner_ll);
		giftMarquee.setOnTouchListener(new MarqueeTouchListener(this));

		closeButton.setOnClickListener(new CloseClickListener(this));

		View detailTab = contentView.findViewById(R.id.act_detail_tab);
		((TextView) detailTab.findViewById(R.id.right_tv)).setText("活动详情");
		View audienceTab = contentView.findViewById(R.id.spec_audience_tab);
		View fansRankTab = contentView.findViewById(R.id.fans_rank_tab);

		this.viewPager = ((ViewPager) contentView.findViewById(R.id.act_detail_view_pager));
		this.contentContainer = ((LinearLayout) contentView.findViewById(R.id.mid_content_ll));
		this.contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ContentLayoutListener(this));

		this.tabViews[0] = detailTab;
		this.tabViews[1] = fansRankTab;
		this.tabViews[2] = audienceTab;

		this.viewPager.setAdapter(this.pagerAdapter);
		// With three pages, a limit of 3 keeps every fragment page alive while switching tabs.
		this.viewPager.setOffscreenPageLimit(3);
		this.viewPager.setOnPageChangeListener(this.pageListener);

		detailTab.setOnClickListener(this.tabClickListener);
		audienceTab.setOnClickListener(this.tabClickListener);
		fansRankTab.setOnClickListener(this.tabClickListener);

		this.pagerAdapter = new ActiveMiddleTabDelegate$FragmentViewPagerAdapter(
				this, this.activity.getSupportFragmentManager(), this.viewPager,
				this.fragments);

		// The first selection passes notify as false, so no message is posted for the default tab.
		selectTab(0, false);
	}

	private Animation createSlideInAnimation() {
		// Type 2 is RELATIVE_TO_PARENT and type 1 is RELATIVE_TO_SELF. The x movement runs from
		// one parent width to the right to one own width to the left, so the marquee enters and
		// leaves fully off screen; y stays at 0.
		return new TranslateAnimation(2, 1.0F, 1,
				-1.0F, 2, 0.0F, 2, 0.0F);
	}


	/**
	 * The refresh runs only while LiveAccount reports live state 1, the value the LiveStateEvent
	 * handler stores for state 1.
	 */
	private void refreshLiveRoom() {
		if ((LiveAccount.getLiveState() == 1)
				&& (this.activity != null))
			((SpecialLiveRoomActivity) this.activity).refresh();
	}

	private void onFansRankSelected() {}

	public void showBanner() {
		this.bannerShown = true;

		this.bannerContainer.setVisibility(View.VISIBLE);
		this.closeButton.setVisibility(View.VISIBLE);

		// Posts HideBannerRunnable to the activity's handler 30 seconds later; each call posts
		// another one.
		this.activity.getHandler().postDelayed(
				new HideBannerRunnable(this), 30000L);
	}

	protected void postGiftMessage(int tab) {
		sendMessage(obtainMessage(700,
				Integer.valueOf(tab)));
	}

	/**
	 * Returns early for the current index. Otherwise it moves the pager without smooth scrolling
	 * and runs the tab's hook: tab 0 refreshes the live room and tab 1 calls the fans rank hook.
	 * It then updates the fragments and posts message 700 with the tab only when notify is true.
	 */
	public void selectTab(int index, boolean notify) {
		if (this.currentTab == index) {
			return;
		}
		this.currentTab = index;
		this.viewPager.setCurrentItem(index, false);

		if (this.currentTab == 0)
			refreshLiveRoom();
		else if (this.currentTab == 1) {
			onFansRankSelected();
		}
		notifyFragmentsSelected(index);
		if (notify)
			postGiftMessage(this.currentTab);
	}

	@Override
	public void onViewReady(View contentView) {
		super.onViewReady(contentView);
		bindViews(contentView);
	}

	public void bindRankData(ActiveDetailInfo info) {
		// The flag passed to the detail fragment is true only when the active's state is 0.
		detailFragment.setDetail(info, activeInfo.getState() == 0);
		detailFragment.setOnDetailListener(new DetailListener(this));
		fansRankFragment.setActiveId(activeInfo.getId());
	}
	

	@Override
	public void onGiftReceived(GiftMessage gift) {
		if (this.showing)
			this.giftQueue.addLast(gift);
		else {
			this.giftQueue.addLast(gift);
			showNextGift();
		}
	}

	public void setViewerCount(String text) {
		((TextView) this.activity.findViewById(R.id.tv_left)).setText(text);
	}

	/**
	 * Takes gifts from the front until one qualifies, recursing past low-value ones; for example,
	 * count 3 at price "2" gives 6 and is dropped. An empty queue ends the chain.
	 */
	public void showNextGift() {
		if (this.giftQueue.size() == 0)
			return;
		GiftMessage gift = (GiftMessage) this.giftQueue
				.removeFirst();
		// Only gifts worth at least 10 are shown in the marquee.
		if (gift.getCount() * Integer.valueOf(gift.getPrice()).intValue() < 10) {
			showNextGift();
			return;
		}
		String gn = gift.getSenderName();
		int ct = gift.getCount();
		String gift_name = gift.getGiftName();
		String text = gn + "送了" + ct + "个" + gift_name;

		int tw = measureTextWidth(this.giftNameText, text);

		// Adds 25 dp of padding to the measured text width.
		int width = tw + ToastUtil.dip2px(this.activity, 25.0F);
		float screenWidth = this.activity.getWindowManager()
				.getDefaultDisplay().getWidth();
		if (width > 0) {
			ViewGroup.LayoutParams lp;
			// A message wider than the screen widens the marquee's parent to the text width;
			// otherwise the parent width goes back to -1, MATCH_PARENT.
			if (width > screenWidth) {
				lp = ((LinearLayout) this.giftMarquee.getParent())
						.getLayoutParams();
				lp.width = width;
				((LinearLayout) this.giftMarquee.getParent())
						.setLayoutParams(lp);
			} else {
				lp = ((LinearLayout) this.giftMarquee.getParent())
						.getLayoutParams();
				lp.width = -1;
				((LinearLayout) this.giftMarquee.getParent())
						.setLayoutParams(lp);
			}
		}
		long duration = 13000L;

		// Wide messages get a proportionally shorter run: screen 1080 px and width 2160 px give
		// 13000 * 1080 / 2160 = 6500 ms, while narrower ones keep 13000 ms.
		if (width >= screenWidth) {
			duration = (long) (13000.0F * screenWidth / width);
		}

		Animation animation = createSlideInAnimation();
		animation.setDuration(duration);

		this.giftNameText.setText(text);

		ImageLoader.getInstance().displayImage(gift.getIconUrl(), this.giftIcon,
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.com_album_bg)
						.showImageForEmptyUri(R.drawable.com_album_bg)
						.showImageOnFail(R.drawable.com_album_bg).cacheInMemory(true).cacheOnDisc(true)
						.considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build());
		this.bannerContainer.setVisibility(View.VISIBLE);
		this.tipContainer.setVisibility(View.VISIBLE);
		this.giftMarquee.setAnimation(animation);

		// The listener is set before startAnimation, so this run's callbacks reach it.
		animation.setAnimationListener(new MarqueeAnimationListener(this));

		this.giftMarquee.startAnimation(animation);
	}

	public void setTitle(String title) {
		((TextView) this.activity.findViewById(R.id.right_tv)).setText(title);
	}

	public void refreshFansRank() {
		onFansRankSelected();
	}

	/**
	 * A null event changes nothing, and any state other than 1 is stored as 0.
	 */
	public void onEventMainThread(LiveStateEvent event) {
		if (event != null)
			if (event.state == 1)
				LiveAccount.setLiveState(1);
			else
				LiveAccount.setLiveState(0);
	}

	public void onEventMainThread(ViewerCountEvent event) {
		// A null event leaves the label unchanged; otherwise the count is shown inside the
		// audience label's full-width parentheses.
		if (event != null)
			setViewerCount("观众（" + event.count + "）");
	}
}
