/*
 * Drives a landscape gift-store dialog that builds its view tree, pages gift tabs through a
 * ViewPager and lets the user pick a gift and a count before sending it. Refresh, gift-list
 * loading and send requests are queued as messages on a private HandlerThread, while uiHandler is
 * bound to the main looper. The adapter reads the shared categories model and, after each data
 * change, asks the delegate to redraw the page indicator and empty-state view. Page and item views
 * are recycled through stacks of weak references, so a popped view may already be collected and is
 * then inflated anew. The worker must exist before any request is posted, and onDestroy quits it.
 */
package com.dalvotix.client.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.http.NetWorkUtil;
import com.bravenor.kugouthirdpartlogin.c.LoadingDialog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.base.BaseDelegate;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.WalletInfo;
import com.dalvotix.client.live.util.NumberParser;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.live.widget.PagedDataSource;
import android.support.v4.view.ViewPager;
import com.dalvotix.client.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public class GiftStoreDialogActLanscapeDelegate extends BaseDelegate {
	/**
	 * Message codes that tell the worker handler which job to run; the refresh code is declared
	 * further down.
	 */
	private static final int LOADGIFT_MSG_WHAT = 589825;
	private static final int SEND_MSG_WHAT = 589826;
	RelativeLayout emptyView;
	private ViewDialog confirmDialog;
	InputMethodManager inputManager;
	private TextView increaseButton;
	private TextView decreaseButton;
	EditText countInput;
	GiftStoreAdapter pagerAdapter;
	ViewPager viewPager;
	private CircleIndicator pageIndicator;
	LinearLayout linearContainer;
	GiftStoreModel categories;
	View rootView;
	private View headerView;
	private TextView goldBeanText;
	private TextView beanText;
	TextView emptyText;
	GiftGroup giftInfo;
	private static final int REFESH_MSG_WHAT = 589827;

	/**
	 * Static, so it is shared by every delegate instance; it maps a gift id to the last count
	 * confirmed in onSendClick and keeps it after this delegate is gone.
	 */
	final static SparseArray<Integer> giftCounts = new SparseArray<Integer>();
	boolean firstLoad = true;
	/**
	 * Both stacks hold WeakReference entries, so the collector may clear a recycled view before it
	 * is popped again.
	 */
	private Stack recycledPageViews;
	private Stack recycledItemViews;
	private LayoutInflater inflater;
	LoadingDialog loadingDialog;
	GiftItem selectedGift = null;
	private int pageOffset = 0;
	View selectedView = null;
	private HandlerThread workerThread;
	private Handler workerHandler;
	Handler uiHandler;

	private int sceneType;
	private int roomId;

	/**
	 * Order matters: categories must exist before the adapter is attached, inflater is set before
	 * a page may be requested, rootView must be built before initBottomViews looks up its
	 * children, and the worker must be started before requestRefresh posts to it.
	 */
	public GiftStoreDialogActLanscapeDelegate(SingBaseWorkerFragmentActivity activity, LoginRedirect callback) {
		super(activity, callback);
		initData();
		inflater = LayoutInflater.from(activity);
		initViews();
		initBottomViews();
		initWorker();
		if (MyApplication.getInstance().isLogin) {
			requestRefresh();
		}
	}

	/**
	 * Zero or negative counts are ignored, leaving the current text in place.
	 */
	void setCountText(int count) {
		if (countInput != null && count > 0) {
			countInput.setText(String.valueOf(count));
		}
	}

	/**
	 * Without a network only a toast is shown and nothing is queued. Otherwise the count travels
	 * in arg1 and the gift in obj to the worker thread, and the loading dialog is shown only if it
	 * is not already visible.
	 */
	private void sendGift(int confirmCount, GiftItem gift) {
		if (NetWorkUtil.isNetworkAvailable(activity)) {
			if(loadingDialog!=null&&!loadingDialog.isShowing())
			{
				loadingDialog.show();
			}
			Message sendMsg = workerHandler.obtainMessage();
			sendMsg.arg1 = confirmCount;
			sendMsg.obj = gift;
			sendMsg.what = SEND_MSG_WHAT;
			workerHandler.sendMessage(sendMsg);
		} else {
			ToastUtil.show(activity, "无网络连接");
		}
	}


	/**
	 * Children are pushed before removeAllViews so they can be reused by obtainItemView instead of
	 * being inflated again.
	 */
	void recycleGridChildren(GridLayout gridLayout) {
		if (recycledItemViews == null) {
			recycledItemViews = new Stack();
		}
		for (int i = 0; i < gridLayout.getChildCount(); i++) {
			View child = gridLayout.getChildAt(i);
			recycledItemViews.push(new WeakReference<View>(child));
		}
		gridLayout.removeAllViews();
	}

	private void recycleView(View view) {
		if (recycledPageViews == null) {
			recycledPageViews = new Stack();
		}
		recycledPageViews.push(new WeakReference<View>(view));
	}

	private void initData() {
		categories = new GiftStoreModel();
	}

	private void initViews() {
		loadingDialog = new LoadingDialog(activity);
		TextView msgView = (TextView) loadingDialog
				.findViewById(com.bravenor.kugouthirdpartlogin.R.id.footer_Message);
		msgView.setText("请稍候");
		loadingDialog.setCanceledOnTouchOutside(false);
		inputManager = (InputMethodManager) this.activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Inflated with a null parent, so the layout is not attached here; getContentView hands it
		// to the base class.
		rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_gift_store_land, null);
		headerView = rootView.findViewById(R.id.gift_header);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		pageIndicator = (CircleIndicator) rootView
				.findViewById(R.id.page_indicator);
		goldBeanText = (TextView) rootView.findViewById(R.id.storege_gold);
		beanText = (TextView) rootView.findViewById(R.id.storege_bean);
		countInput = (EditText) rootView.findViewById(R.id.count_input);
		countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		countInput.setOnTouchListener(new CountInputTouchListener(this));
		countInput.getViewTreeObserver().addOnGlobalLayoutListener(
				new CountInputLayoutListener(this));
		rootView.setOnTouchListener(new RootTouchListener(this));

		increaseButton = (TextView) rootView.findViewById(R.id.inc_count);
		decreaseButton = (TextView) rootView.findViewById(R.id.dec_count);

		decreaseButton.setOnClickListener(new DecreaseClickListener(this));
		increaseButton.setOnClickListener(new IncreaseClickListener(this));
		pagerAdapter = new GiftStoreAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);

		ViewTreeObserver vto = rootView.getViewTreeObserver();

		vto.addOnPreDrawListener(new RootPreDrawListener(this));
	}

	/**
	 * The dialog is built once and reused, and nothing is shown while the activity is finishing,
	 * since showing a dialog then can fail.
	 */
	private void showInsufficientBalanceDialog() {
		if (!activity.isFinishing()) {
			if (confirmDialog == null) {
				confirmDialog = createInsufficientDialog();
			}
			if (!confirmDialog.isShowing()) {
				confirmDialog.show();
			}
		}
	}

	private ViewDialog createInsufficientDialog() {

		View v = LayoutInflater.from(activity).inflate(
				R.layout.dialog_confirm_layout, null);
		ViewDialog confirmPayDialog = ViewDialog.create(activity, v);
		TextView infoText = (TextView) v.findViewById(R.id.dialog_info);
		confirmPayDialog.setCanceledOnTouchOutside(false);
		confirmPayDialog.setCancelable(false);
		infoText.setText("金豆余额不足，赶紧去充值吧");

		Button confirmBtn = (Button) v.findViewById(R.id.confirm_btn);
		confirmBtn.setText("确定");
		confirmBtn.setOnClickListener(new RechargeConfirmListener(this,
				confirmPayDialog));
		// 取消按钮监听器
		v.findViewById(R.id.cancel_btn).setOnClickListener(
				new DialogCancelListener(this, confirmPayDialog));
		return confirmPayDialog;
	}

	private void initBottomViews() {
		linearContainer = (LinearLayout) rootView
				.findViewById(R.id.linearContainer);
		emptyView = (RelativeLayout) rootView
				.findViewById(R.id.emptyView);
		emptyText = (TextView) rootView.findViewById(R.id.emptyText);
		emptyView.setClickable(false);
		emptyView.setOnClickListener(new EmptyStateClickListener(this));
	}

	private void initWorker() {
		workerThread = new HandlerThread("activity worker:"
				+ getClass().getSimpleName());
		workerThread.start();
		workerHandler = new WorkerHandler(this,workerThread.getLooper());
		uiHandler = new UiHandler(this,activity.getMainLooper());
	}

	private int getInputCount() {
		return countInput == null ? 0 : NumberParser.parseInt(countInput
				.getText().toString().trim());
	}

	/**
	 * Uses the pager position as the tab index, which holds because getCount returns one page per
	 * tab. With no tabs the visibility is left unchanged; a tab with zero pages shows the empty
	 * view and keeps the pager visible.
	 */
	final void updateEmptyState() {
		int pagePos = viewPager.getCurrentItem();
		 if (categories.tabs.size() > 0) {
			GiftTab category = categories.tabs.get(pagePos);
			if (categories.tabs.get(pagePos).getPageCount() > 0) {
				emptyView.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				emptyText.setText(activity.getString(R.string.no_gift));
				viewPager.setVisibility(View.VISIBLE);
			}
		 	}

	}

	/**
	 * Falls back to selectCircle(0, 0) when rootView is null or there are no tabs, so the
	 * indicator is cleared rather than left stale.
	 */
	final void updateIndicator() {
		int currentPage = 0;
		int totalCount = 0;
		if (rootView != null) {
			int pagePos = viewPager.getCurrentItem();
			// 分类个数
			if (categories.tabs.size() > 0) {
				totalCount = categories.tabs.get(pagePos).getPageCount();
				currentPage = categories.tabs.get(pagePos).getCurrentPage();
			}
		}
		pageIndicator.selectCircle(totalCount, currentPage);
	}

	/**
	 * The gold value is cast to long, which drops any fraction: a gold balance of 12.7 is shown as
	 * "(12)".
	 */
	final void updateBalanceText() {
		if (this.beanText != null && this.goldBeanText != null) {
			if (WalletManager.getWallet() != null) {
				this.beanText.setText("("
						+ String.valueOf(WalletManager.getWallet().getBeans()) + ")");
				this.goldBeanText.setText("("
						+ String.valueOf((long) WalletManager.getWallet().getGold()) + ")");

			}
		}
	}

	/**
	 * Pops at most one reference; if it was cleared, a new page is inflated and given its
	 * GiftPageHolder tag. A reused view keeps its old tag, which instantiateItem casts to
	 * GiftPageHolder, so only views built here should be pushed onto this stack.
	 */
	final View obtainPageView() {
		View view = null;
		if ((this.recycledPageViews != null)
				&& (!this.recycledPageViews.isEmpty())) {
			view = (View) ((WeakReference) this.recycledPageViews
					.pop()).get();
		}
		if (view == null) {
			view = inflater.inflate(R.layout.view_gift_page, null);
			view.setTag(new GiftPageHolder(this, view));
		}
		return view;
	}

	/**
	 * Same reuse rule as obtainPageView; the click listener and GiftItemHolder are set only on
	 * freshly inflated views, because recycled ones already carry them.
	 */
	final View obtainItemView() {
		View view = null;
		if ((recycledItemViews != null) && (!recycledItemViews.isEmpty())) {
			view = (View) ((WeakReference) recycledItemViews
					.pop()).get();
		}
		if (view == null) {
			view = inflater.inflate(R.layout.view_gift_item,
					null);
			view.setTag(new GiftItemHolder(this, view));
			view.setOnClickListener(this.itemClickListener);
		}
		return view;
	}

	@Override
	protected View getContentView() {
		return rootView;
	}
	
	/**
	 * If rootView was cleared, the views are rebuilt before the indicator and empty state are
	 * redrawn. giftInfo is set here, and onSendClick returns early until it is non-null.
	 */
	public void showDialog(GiftGroup sceneId, int sceneType,
			int roomId, int giftId) {
		this.roomId = roomId;
		this.sceneType = sceneType;

		if (rootView == null) {
			initViews();
			initBottomViews();
		}
		updateIndicator();
		updateEmptyState();
		requestRefresh();
		giftInfo = sceneId;
		Dialog	linearDialog = this.createDialog(
				sceneType, roomId, giftId);
		updateBalanceText();
		linearDialog.show();

	}

	ViewPager.OnPageChangeListener pageChangeListener = new GiftPageChangeListener(
			this);

	public void requestRefresh() {
		workerHandler.sendEmptyMessage(REFESH_MSG_WHAT);
	}

	View.OnClickListener itemClickListener = new ItemClickListener(
			this);

	/**
	 * The count is checked before login so that giftCounts keeps the chosen amount even when the
	 * user is sent to log in first. With no wallet loaded, a refresh message goes to the UI
	 * handler and nothing is sent.
	 */
	public void onSendClick() 
	{
		if (giftInfo == null) {
			return;
		}
		GiftItem selectedGift = this.selectedGift;
		if (selectedGift == null) {
			ToastUtil.show(activity, "你当前没有选中礼品！");
		} else {
			int confirmCount = getInputCount();
			if (confirmCount <= 0) {
				ToastUtil.show(activity, "请输入赠送数量");
			} else {
				giftCounts.put(selectedGift.id, confirmCount);
				if(!MyApplication.getInstance().isLogin)
				{
					getCallback().toLogin();
				}
				else
				{
					if(WalletManager.getWallet()==null)
					{
						uiHandler.sendEmptyMessage(REFESH_MSG_WHAT);
					}
					else
					{
						// Example: price 5 and count 3 give a total of 15. The gold unit needs
						// gold of at least 15; the bean unit counts each gold as 1000 beans, so
						// gold 0.01 plus 5 beans gives 0.01*1000+5 = 15, which is enough.
						double balance = 0;
						
						int giftPrice = Integer.valueOf(selectedGift.price);
						double totalPrice = (double) confirmCount
								* giftPrice;
						WalletInfo balanceObj = WalletManager
								.getWallet();
						balance = balanceObj.getGold();
						long beanBalance = balanceObj.getBeans();
						//判断金豆 还是 豆豆
						if(selectedGift.getUnit().equals("金豆")){
							if (balance >= totalPrice) {
								sendGift(confirmCount, selectedGift);
							} else {
								showInsufficientBalanceDialog();
							}
						}else if(selectedGift.getUnit().equals("豆豆")){
							if ((balance*1000) + beanBalance  >= totalPrice) {
								sendGift(confirmCount, selectedGift);
							} else {
								showInsufficientBalanceDialog();
							}
						}else if(selectedGift.getUnit().equals("个")){
							//赠送的礼物不是金豆也不是豆豆，不需要检测余额
							sendGift(confirmCount, selectedGift);
						}
						dismiss();
						if (inputManager.isActive()) {
							inputManager.hideSoftInputFromWindow(
									countInput.getWindowToken(), 0);
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		workerThread.quit();
	}

	/**
	 * Cached tabs are reapplied locally with a page size of 6 and the adapter is told the data
	 * changed. When nothing is cached, a load is queued on the worker thread instead.
	 */
	public void reloadGifts() {
		if (categories != null)
		{
			GiftStoreModel.setPageSize(6);
			if (categories.cachedTabs != null) {
				categories.setData(categories.cachedTabs);
				pagerAdapter.notifyDataSetChanged();
			} else {
				requestGiftList();
			}
		}
	}

	public void requestGiftList() {
		workerHandler.sendEmptyMessage(LOADGIFT_MSG_WHAT);
	}

	public static class GiftStoreAdapter extends PagerAdapter implements PagedDataSource {
		final GiftStoreDialogActLanscapeDelegate delegate;

		public GiftStoreAdapter(GiftStoreDialogActLanscapeDelegate delegate) {
			this.delegate = delegate;
		}

		@Override
		public int getTabCount() {
			return this.delegate.categories.getTabCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.delegate.categories.getTabTitle(position);
		}

		/**
		 * Returns 0 for an empty tab list instead of failing on get(position).
		 */
		@Override
		public int getPageId(int position) {
			List<GiftTab> categoryList = this.delegate.categories.tabs;
			if (categoryList.isEmpty()) {
				return 0;
			}
			return this.delegate.categories.tabs.get(position).getId();
		}

		/**
		 * An unknown id also yields 0, which cannot be told apart from the first tab.
		 */
		@Override
		public int getPagePosition(int catId) {
			List<GiftTab> list = this.delegate.categories.tabs;
			for (int i = 0; i < list.size(); i++)
				// 遍历categories类中的list
				if (catId == list.get(i).getId()) {
					return i;
				}
			return 0;
		}

		@Override
		public int getCount() {
			return this.delegate.categories.tabs.size();
		}

		/**
		 * POSITION_NONE makes the ViewPager destroy and rebuild every page on each data change, so
		 * pages pass through destroyItem into the recycle stack and are then reused in
		 * instantiateItem.
		 */
		@Override
		public int getItemPosition(Object pageView) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = this.delegate.obtainPageView();
			GiftTab category = this.delegate.categories.tabs.get(position);
			GiftPageHolder holder = (GiftPageHolder) pageView.getTag();
			holder.bind(category.getGifts(), container.getWidth(),
					container.getHeight());
			container.addView(pageView);
			Logger.debug("hzd1", "instantaItem" + position);
			return pageView;
		}

		/**
		 * Each page object is the page view itself, as returned by instantiateItem.
		 */
		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return (v == obj);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View pageView = (View) object;
			container.removeView(pageView);
			this.delegate.recycleView(pageView);
		}

		/**
		 * After the pager updates, the indicator and empty state are redrawn, so every data change
		 * through the adapter keeps them in step.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			this.delegate.updateIndicator();
			this.delegate.updateEmptyState();
		}
	}
}
