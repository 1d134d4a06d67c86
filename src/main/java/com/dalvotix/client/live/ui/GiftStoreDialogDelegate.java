/*
 * Backs a gift-store dialog for a live room. It builds one view tree holding a tab strip, a
 * ViewPager of gift grid pages, a dot indicator, balance labels and a count box, and it hands slow
 * work to a background HandlerThread. Loading, refreshing and sending are posted as numbered
 * messages to the worker handler, and a handler on the main looper is kept for view work. The
 * adapter reads every tab from the shared GiftStoreModel, and page and item views are reused
 * through weak-reference stacks. Sending checks the selection, the count, the login and the wallet
 * balance before it posts a send message and closes the dialog.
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
import com.dalvotix.client.live.base.BaseDialogDelegate;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.entity.WalletInfo;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.util.NumberParser;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.live.widget.PagedDataSource;
import com.dalvotix.client.live.widget.PagerSlidingTabStrip;
import android.support.v4.view.ViewPager;
import com.dalvotix.client.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Stack;

public class GiftStoreDialogDelegate extends BaseDialogDelegate {

    GiftStoreModel storeData;

    /**
     * Keeps the last confirmed count for each gift id and is written by confirmSend. Because it is
     * static, every delegate instance shares it and it outlives the dialog.
     */
    static final SparseArray $giftCounts = new SparseArray();

    GiftGroup liveRoom;

    InputMethodManager inputMethodManager;

    private LayoutInflater inflater;

    boolean autoRefresh = true;

    /**
     * Background thread whose looper drives workerHandler. It is started in initWorker and quit in
     * onDestroy.
     */
    private HandlerThread workerThread;

    private Handler workerHandler;

    /**
     * Bound to the activity's main looper, so the messages it handles can touch views.
     */
    Handler uiHandler;

    LoadingDialog loadingDialog;

    /**
     * Anchor position saved by show and passed to createDialog.
     */
    private int anchorX;

    private int anchorY;

    /**
     * Holds the page views released by destroyItem, for obtainPageView to reuse.
     */
    private Stack recycledViews;

    /**
     * Holds the item views taken off a page grid by recycleChildren, for obtainItemView to reuse.
     */
    private Stack recycledPageViews;

    private ViewDialog balanceDialog;

    View.OnClickListener itemClickListener = new GiftItemClickListener(this);

    ViewPager.OnPageChangeListener pageListener = new GiftPageChangeListener(this);

    public GiftStoreDialogDelegate(SingBaseWorkerFragmentActivity activity) {
        super(activity);
        // The order matters. The model must exist before initViews builds the adapter that reads
        // it, rootView must exist before initEmptyViews looks up its children, and workerHandler
        // must exist before requestRefresh posts to it.
        initData();
        inflater = LayoutInflater.from(activity);
        initViews();
        initEmptyViews();
        initWorker();
        // Without a login no refresh is posted here; show posts one each time it runs.
        if (MyApplication.getInstance().isLogin) {
            requestRefresh();
        }
    }

    void setCount(int count) {
        // A zero or negative count leaves the current text unchanged.
        if (countInput != null && count > 0) {
            countInput.setText(String.valueOf(count));
        }
    }

    private void sendGift(int giftCount, GiftItem selectedGift) {
        // With no network, nothing is posted and a toast is shown instead.
        if (NetWorkUtil.isNetworkAvailable(activity)) {
            // The dialog is shown only when it is not already visible, so repeated sends do not
            // call show twice.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The worker handler receives what=589826, with the count in arg1 and the gift in obj.
            Message msg = workerHandler.obtainMessage();
            msg.arg1 = giftCount;
            msg.obj = selectedGift;
            msg.what = 589826;
            workerHandler.sendMessage(msg);

        } else {
            ToastUtil.show((Context) activity, (CharSequence) "无网络连接");
        }
    }

    void recycleChildren(GridLayout pageView) {
        if (recycledPageViews == null) {
            recycledPageViews = new Stack();
        }
        // Each child is wrapped in a WeakReference, so a pooled view that nothing else holds may
        // be collected before it is reused.
        for (int i = 0; i < pageView.getChildCount(); i++) {
            View child = pageView.getChildAt(i);
            recycledPageViews.push(new WeakReference(child));
        }
        // Children are removed after pooling so that they have no parent when obtainItemView hands
        // them to a new grid.
        pageView.removeAllViews();
    }

    private void recycleView(View view) {
        if (recycledViews == null) {
            recycledViews = new Stack();
        }
        recycledViews.push(new WeakReference(view));
    }

    private void initData() {
        storeData = new GiftStoreModel();
    }

    RelativeLayout emptyView;

    LinearLayout contentLayout;

    TextView emptyText;


    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        ((TextView) loadingDialog.findViewById(com.bravenor.kugouthirdpartlogin.R.id.footer_Message)).setText("请稍候");
        loadingDialog.setCanceledOnTouchOutside(false);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_gift_store_recharge, null);

        headerView = rootView.findViewById(R.id.header_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_tab_strip);

        indicator = (CircleIndicator) rootView.findViewById(R.id.id_indicator);

        goldText = (TextView) rootView.findViewById(R.id.left_gold);
        beansText = (TextView) rootView.findViewById(R.id.left_beans);

        countInput = (EditText) rootView.findViewById(R.id.count_input);
        countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        countInput.setOnTouchListener(new CountInputTouchListener(this));
        countInput.getViewTreeObserver().addOnGlobalLayoutListener(new CountInputLayoutListener(this));

        rootView.setOnTouchListener(new RootTouchListener(this));

        decreaseText = (TextView) rootView.findViewById(R.id.count_decrease);
        increaseText = (TextView) rootView.findViewById(R.id.count_increase);

        increaseText.setOnClickListener(new IncreaseClickListener(this));
        decreaseText.setOnClickListener(new DecreaseClickListener(this));

        tabStrip.setTabStripClickListener(new GiftTabClickListener(this));
        adapter = new GiftStoreAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageListener);

        tabStrip.setViewPager(viewPager);
        rootView.getViewTreeObserver().addOnPreDrawListener(new RootPreDrawListener(this));
    }

    private void showBalanceDialog() {
        // A finishing activity cannot show a dialog, so nothing happens in that case.
        if (!activity.isFinishing()) {
            // The dialog is built lazily once and then reused, so later shortfalls show the same
            // dialog.
            if (balanceDialog == null) {
                balanceDialog = createBalanceDialog();
            }
            if (!balanceDialog.isShowing()) {
                balanceDialog.show();
            }
        }
    }

    private ViewDialog createBalanceDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.kuqun_alert_dialog, null);
        ViewDialog dialog = ViewDialog.create(activity, view);
        TextView textView = (TextView) view.findViewById(R.id.text2);
        // Outside taps and the back key do not close it; only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        textView.setText("金豆余额不足，赶紧去充值吧");
        Button submit = (Button) view.findViewById(R.id.edit_btn);
        submit.setText("确定");
        submit.setOnClickListener(new BalanceConfirmListener(this, dialog));
        View cancel = view.findViewById(R.id.delete_btn);
        cancel.setOnClickListener(new BalanceCancelListener(this, dialog));
        return dialog;
    }

    private void initEmptyViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_container);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        // setOnClickListener on the next line turns clickable back on in Android, so the listener
        // still receives taps.
        emptyView.setClickable(false);
        emptyView.setOnClickListener(new EmptyViewClickListener(this));
    }

    private void initWorker() {
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        // The worker handler is created after start(), because getLooper() waits for the thread's
        // looper.
        workerHandler = new GiftWorkerHandler(this, workerThread.getLooper());
        uiHandler = new GiftUiHandler(this, this.activity.getMainLooper());
    }

    private int getInputCount() {
        // The trimmed text is parsed by NumberParser. Without an input field the count is 0, which
        // confirmSend rejects.
        return countInput == null ? 0 : NumberParser.parseInt(countInput.getText().toString().trim());
    }

    final void updateEmptyState() {
        // The current item indexes storeData.tabs directly, so it must be below the tab count
        // whenever tabs exist.
        int position = viewPager.getCurrentItem();
        if (storeData.tabs.size() > 0) {
            GiftTab tab = storeData.tabs.get(position);
            // A tab with no pages shows the empty container with the no_object text. An empty tab
            // list leaves the visibility as it was.
            if (storeData.tabs.get(position).getPageCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(activity.getString(R.string.no_object));
                viewPager.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
        }

    }

    final void updateIndicator() {
        int total = 0;
        int selectPosition = 0;
        if (rootView != null) {
            int position = viewPager.getCurrentItem();
            if (storeData.tabs.size() > 0) {
                // With no view or no tabs, both values stay 0 before they are passed to
                // selectCircle.
                selectPosition = storeData.tabs.get(position).getPageCount();
                total = storeData.tabs.get(position).getCurrentPage();
            }
        }
        indicator.selectCircle(selectPosition, total);
    }

    final void updateBalanceText() {
        if (beansText != null && goldText != null && WalletManager.getWallet() != null) {
            beansText.setText("(" + String.valueOf(WalletManager.getWallet().getBeans()) + ")");
            // Gold is cast to long, which drops any fraction: 12.7 shows as (12).
            goldText.setText("(" + String.valueOf((long) WalletManager.getWallet().getGold()) + ")");
        }
    }

    /**
     * Only one reference is popped. If its view was collected, a new page is inflated even when
     * older entries remain in the stack.
     */
    final View obtainPageView() {
        View view = null;
        if (recycledViews != null && !recycledViews.isEmpty()) {
            WeakReference ref = (WeakReference) recycledViews.pop();
            view = (View) ref.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.layout_gift_page, null);
            // The holder is stored as the tag so that instantiateItem can bind the page without
            // new lookups.
            view.setTag(new GiftPageHolder(this, view));
        }
        return view;
    }

    final View obtainItemView() {
        View view = null;
        if (recycledPageViews != null && !recycledPageViews.isEmpty()) {
            WeakReference ref = (WeakReference) recycledPageViews.pop();
            view = (View) ref.get();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.layout_gift_item, null);
            view.setTag(new GiftItemHolder(this, view));
            // The listener is set only when an item is inflated; a pooled item keeps whatever
            // listener it already had.
            view.setOnClickListener(itemClickListener);
        }
        return view;
    }

    // ui -------------------------------------------------
    View rootView;


    private View headerView;


    private TextView beansText;

    private TextView decreaseText;

    private TextView increaseText;

    private TextView goldText;

    private CircleIndicator indicator;

    PagerSlidingTabStrip tabStrip;

    ViewPager viewPager;

    EditText countInput;


    GiftItem selectedGift = null;

    View selectedView = null;

    GiftStoreAdapter adapter;

    @Override
    protected View getContentView() {
        // Returns the tree built by initViews, which is null until that runs.
        return rootView;
    }

    // end ui -------------------------------------------------
    public void show(GiftGroup liveRoom, int x, int y, int pageId) {
        //reset anchor
        anchorY = y;
        anchorX = x;
        // Rebuilds the view tree when rootView is null. A second initViews call also creates a new
        // adapter and new listeners.
        if (rootView == null) {
            initViews();
            initEmptyViews();
        }
        // The tabs, indicator and empty state are updated from the data already in the model,
        // before the refresh posted next has any effect.
        tabStrip.refresh();
        updateIndicator();
        updateEmptyState();
        requestRefresh();
        // liveRoom is set before the dialog opens; confirmSend does nothing while it is null.
        this.liveRoom = liveRoom;
        Dialog dialog = this.createDialog(anchorX, anchorY, pageId);
        // The balance labels show the cached wallet as it is when the dialog opens.
        updateBalanceText();
        dialog.show();
    }

    public void requestRefresh() {
        workerHandler.sendEmptyMessage(589827);
    }

    public void confirmSend() {
        // The room, selection and count are checked first, and any failure returns before the
        // count is stored.
        if (liveRoom == null) {
            return;
        }
        GiftItem gift = selectedGift;
        if (gift == null) {
            ToastUtil.show((Context) activity, (CharSequence) "你当前没有选中礼品！");
            return;
        }
        int count = getInputCount();
        if (count <= 0) {
            ToastUtil.show((Context) activity, (CharSequence) "请输入赠送数量");
            return;
        }
        // The count is remembered even if the login or balance check then stops the send.
        $giftCounts.put(gift.id, count);
        if (!MyApplication.getInstance().isLogin) {//无登录
            activity.toLogin();
        } else {
            WalletInfo wallet = WalletManager.getWallet();
            if (wallet == null) {
                // Without a cached wallet, the main-thread handler receives what=589827 and
                // nothing is sent; the dialog stays open.
                uiHandler.sendEmptyMessage(589827);
                return;
            }
            // The cost is price times count in the gift's unit. For example, price 300 and count 8
            // give 2400.
            double cost = (double) Integer.valueOf(Integer.valueOf(gift.price)).intValue() * count;//消费的金豆
            wallet = WalletManager.getWallet();
            double leftGold = wallet.getGold();
            long leftBeans = wallet.getBeans();
            if (gift.getUnit().equals("金豆")) {
                // Gold-priced gifts compare the cost against gold alone: with 2 gold, a cost of
                // 2400 opens the balance dialog.
                if (leftGold >= cost) {
                    sendGift(count, gift);
                } else {
                    showBalanceDialog();
                }
            } else if (gift.getUnit().equals("豆豆")) {
                // Bean-priced gifts count each gold as 1000 beans: 2 gold and 500 beans give 2500,
                // which covers 2400.
                if ((leftGold * 1000) + leftBeans >= cost) {
                    sendGift(count, gift);
                } else {
                    showBalanceDialog();
                }
            } else if (gift.getUnit().equals("个")) {
                // This unit skips the balance check and sends straight away.
                sendGift(count, gift);
            }
            // The store closes on every path past the wallet check. That includes a shortfall and
            // an unmatched unit, where nothing is sent.
            dismiss();
            // The keyboard is hidden using the count box's window token.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker, and messages posted afterwards are not handled.
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    public void loadData() {
        if (storeData != null) {
            // The page size of 8 is set on the model before the cached tabs are applied.
            GiftStoreModel.setPageSize(8);
            if (storeData.cachedTabs != null) {
                storeData.setData(storeData.cachedTabs);
                adapter.notifyDataSetChanged();
            } else {
                // Without a cache, the worker handler receives what=589825, the same message
                // requestLoad posts.
                this.workerHandler.sendEmptyMessage(589825);
            }
        }
    }


    public void requestLoad() {
        workerHandler.sendEmptyMessage(589825);
    }

    public static class GiftStoreAdapter extends PagerAdapter implements PagedDataSource {
        final GiftStoreDialogDelegate delegate;

        public GiftStoreAdapter(GiftStoreDialogDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getTabCount() {
            return delegate.storeData.getTabCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.storeData.getTabTitle(position);
        }

        @Override
        public int getPageId(int position) {
            List<GiftTab> tabs = delegate.storeData.tabs;
            // An empty tab list gives id 0.
            return tabs.isEmpty() ? 0 : tabs.get(position).getId();
        }

        @Override
        public int getPagePosition(int pageId) {
            int pos = 0;
            List<GiftTab> tabs = delegate.storeData.tabs;
            for (int i = 0; i < tabs.size(); i++) {
                GiftTab tab = tabs.get(i);
                if (pageId == tab.getId()) {
                    pos = i;
                    break;
                }
            }
            return pos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The page goes to the pool after it leaves the container, so obtainPageView can reuse
            // it.
            delegate.recycleView(view);
        }

        @Override
        public int getCount() {
            return delegate.storeData.tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each
            // notifyDataSetChanged, so the pages follow the current tab data.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = delegate.obtainPageView();
            GiftPageHolder viewHolder = (GiftPageHolder) pageView.getTag();
            // The holder receives the tab's gifts together with the container's current width and
            // height.
            viewHolder.bind(delegate.storeData.tabs.get(position).getGifts(), container.getWidth(), container.getHeight());
            container.addView(pageView);
            Logger.debug("hzd1", "instantaItem" + position);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, since instantiateItem returns the page view as
            // its object.
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // After the base notify, the indicator and the empty view are refreshed to match the
            // new tab data.
            super.notifyDataSetChanged();
            delegate.updateIndicator();
            delegate.updateEmptyState();
        }

    }


}
