/*
 * Builds and runs the landscape gift dialog: it inflates the content view, drives a ViewPager of
 * gift tabs through GiftStoreAdapter, and pools page and grid-cell views for reuse. Data and send
 * work is posted as message codes to a handler on its own HandlerThread, and a second handler is
 * bound to the main looper. showGifts refreshes the tabs, indicator, empty state and balance
 * before showing the dialog. confirmSend checks the selection and count, compares the wallet with
 * the cost and queues a send. The constructor starts the worker thread, which only onDestroy
 * quits.
 */
package com.dalvotix.client.live.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.framework.http.NetWorkUtil;
import com.bravenor.kugouthirdpartlogin.c.LoadingDialog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.live.base.BaseDialogDelegate;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.entity.WalletInfo;
import com.dalvotix.client.live.util.NumberParser;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.live.widget.PagerSlidingTabStrip;
import android.support.v4.view.ViewPager;
import com.dalvotix.client.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 礼物显示的delegate
 */
public class GiftStoreDialogLanscapeDelegate extends BaseDialogDelegate {

    /**
     * Static, so every instance shares it. confirmSend stores the last requested count under each
     * gift id before any login or balance check, so the count is kept even when nothing is sent.
     */
    static final SparseArray giftCounts = new SparseArray();
    /**
     * Message codes for the two handlers. requestBalance posts MSG_REFRESH_MONEY to the worker,
     * and confirmSend posts it to the main handler when no wallet is loaded.
     */
    final static int MSG_LOAD_DATA = 0x90001;
    final static int MSG_REFRESH_MONEY = 0x90003;
    final static int MSG_SEND_GIFT = 0x90002;

    View contentView;

    /**
     * Tab and gift data read by the adapter, indicator and empty-state code; initDataModel creates
     * it before any view exists.
     */
    GiftStoreModel giftStoreData;
    private HandlerThread workerThread;
    private Handler workerHandler;
    //用于展示礼物列表
    ViewPager viewPager;
    Handler mainHandler;
    boolean initialized = true;
    private View headerView;
    private CircleIndicator pageIndicator;
    LoadingDialog loadingDialog;

    /**
     * Set by showGifts; confirmSend does nothing while it is null.
     */
    GiftGroup currentGiftGroup;
    /**
     * 礼物分页的adapter
     */
    GiftStoreAdapter adapter;
    //选中的gift
    GiftItem selectedGift = null;
    PagerSlidingTabStrip tabStrip;
    private int ownerId;
    private int liveType;
    TextView emptyText;
    RelativeLayout emptyLayout;
    View placeholderView = null;
    /**
     * 回收复用的Item
     */
    private Stack gridViewPool;
    /**
     * Both pools hold WeakReferences, so the garbage collector can reclaim a pooled view; the
     * obtain methods then inflate a fresh one. Each stack is created on first recycle.
     */
    private Stack itemViewPool;

    private ViewDialog insufficientBalanceDialog;
    private TextView coinText;
    private TextView beanText;
    private TextView sendButton;
    private TextView clearButton;
    LinearLayout bottomLayout;
    /**
     * 输入框内容
     */
    EditText countInput;
    private LayoutInflater inflater;
    /**
     * 输入法实例
     */
    InputMethodManager inputMethodManager;
    /**
     * 页码监听器
     */
    ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListenerImpl(this);

    /**
     * Item的点击事件
     */
    View.OnClickListener itemClickListener = new ItemClickListener2(this);

    /**
     * Order matters: the model must exist before initMainView creates the adapter that reads it,
     * and the inflater must exist for the obtain methods. initEmptyView looks up views inside
     * contentView, and initHandlers must run before requestBalance posts to workerHandler.
     */
    public GiftStoreDialogLanscapeDelegate(SingBaseWorkerFragmentActivity activity) {
        super(activity);
        initDataModel();
        inflater = LayoutInflater.from(this.activity);
        initMainView();
        initEmptyView();
        initHandlers();
        if (MyApplication.getInstance().isLogin) {
            requestBalance();
        }
    }

    void setCountText(int count) {
        // A zero or negative count leaves the current input unchanged.
        if (countInput != null && count > 0) {
            countInput.setText(String.valueOf(count));
        }
    }

    /**
     * Without a network only a toast is shown. Otherwise the loading dialog is shown if hidden,
     * and the count and gift travel to the worker thread in arg1 and obj of a MSG_SEND_GIFT
     * message.
     */
    private void sendGift(int count, GiftItem gift) {
        if (NetWorkUtil.isNetworkAvailable(activity)) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            Message message = workerHandler.obtainMessage();
            message.arg1 = count;
            message.obj = gift;
            message.what = MSG_SEND_GIFT;
            workerHandler.sendMessage(message);
        } else {
            ToastUtil.show(activity, "无网络连接");
        }
    }

    void recycleGridChildren(GridLayout layout) {
        if (gridViewPool == null) {
            gridViewPool = new Stack();
        }
        // Each child is pooled before removeAllViews detaches it, so obtainGridItemView can refill
        // the grid from the pool.
        for (int i = 0; i < layout.getChildCount(); ++i) {
            View childAt = layout.getChildAt(i);
            gridViewPool.push(new WeakReference(childAt));
        }
        layout.removeAllViews();
    }

    void recycleItemView(View view) {
        if (itemViewPool == null) {
            itemViewPool = new Stack();
        }
        itemViewPool.push(new WeakReference(view));
    }

    private void initDataModel() {
        giftStoreData = new GiftStoreModel();
    }

    private void initMainView() {
        loadingDialog = new LoadingDialog(activity);
        // The message view is looked up by an id from the login library's R class, since the
        // loading dialog's layout comes from that library.
        TextView loadingTxt = (TextView) loadingDialog.findViewById(com.bravenor.kugouthirdpartlogin.R.id.footer_Message);
        loadingTxt.setText("请稍候");
        loadingDialog.setCanceledOnTouchOutside(false);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        contentView = LayoutInflater.from(activity).inflate(R.layout.view_gift_landscape_dialog, null);

        //禮品數量顯示頭
        headerView = contentView.findViewById(R.id.gift_head);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_gift_pager);
        tabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.tab_gift_strip);
        pageIndicator = (CircleIndicator) contentView.findViewById(R.id.gift_pager_indicator);

        //拥有的金豆
        beanText = (TextView) contentView.findViewById(R.id.live_tv_bean);
        //拥有的金币
        coinText = (TextView) contentView.findViewById(R.id.live_tv_coin);

        //选择礼物数量
        countInput = (EditText) contentView.findViewById(R.id.gift_count_input);
        countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        countInput.setOnTouchListener(new EditTouchListener2(this));
        countInput.getViewTreeObserver().addOnGlobalLayoutListener(new EditLayoutListener2(this));

        //根节点触摸监听
        contentView.setOnTouchListener(new RootTouchListener2(this));
        //赠送按钮
        sendButton = (TextView) contentView.findViewById(R.id.gift_send_button);
        //清空礼物按钮
        clearButton = (TextView) contentView.findViewById(R.id.gift_clear_button);
        clearButton.setOnClickListener(new ClearClickListener(this));
        sendButton.setOnClickListener(new SendClickListener(this));

        tabStrip.setTabStripClickListener(new TabClickListener(this));

        adapter = new GiftStoreAdapter(this);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        tabStrip.setViewPager(viewPager);

        contentView.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener2(this));
    }

    private void showInsufficientDialog() {
        // Skipped while the activity is finishing. The dialog is built once and reused, and show
        // is not repeated while it is already visible.
        if (!activity.isFinishing()) {
            if (insufficientBalanceDialog == null) {
                insufficientBalanceDialog = createInsufficientDialog();
            }
            if (!insufficientBalanceDialog.isShowing()) {
                insufficientBalanceDialog.show();
            }
        }
    }

    private ViewDialog createInsufficientDialog() {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_promopt_ticket, null);
        ViewDialog dialog = ViewDialog.create(activity, layout);
        TextView content = (TextView) layout.findViewById(R.id.promopt_ticket_content);
        // Neither outside taps nor back close it, so only the ok button and the tip view are left,
        // and their listeners are given the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        content.setText("金豆余额不足，赶紧去充值吧");

        Button ok = (Button) layout.findViewById(R.id.dialog_btn_ok);
        ok.setText("确定");
        ok.setOnClickListener(new InsufficientOkListener(this, dialog));

        View tip = layout.findViewById(R.id.tip);
        tip.setOnClickListener(new InsufficientCancelListener(this, dialog));
        return dialog;
    }

    private void initEmptyView() {
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.gift_bottom);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_empty);
        emptyText = (TextView) contentView.findViewById(R.id.tv_empty);
        emptyLayout.setClickable(false);
        emptyLayout.setOnClickListener(new EmptyClickListener(this));//点击为空的时候的监听事件
    }

    private void initHandlers() {
        // The worker handler runs on this thread's looper, so posted messages are processed off
        // the UI thread, one at a time and in order.
        workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        workerThread.start();
        workerHandler = new WorkerHandler2(this, workerThread.getLooper());
        mainHandler = new MainHandler(this, activity.getMainLooper());
    }

    private int getInputCount() {
        // A missing input field gives 0, which confirmSend rejects like any non-positive count.
        return countInput == null ? 0 : NumberParser.parseInt(countInput.getText().toString().trim());
    }

    final void updateEmptyState() {
        // The pager's current index picks the tab, and with no tabs nothing changes. A tab with a
        // page count of 0 shows the no-gift text, and the pager stays visible in both branches.
        int currentItem = viewPager.getCurrentItem();
        //防空判断
        if (giftStoreData.tabs.size() <= 0) {
            return;
        }
        int menuSize = ((GiftTab) giftStoreData.tabs.get(currentItem)).getPageCount();
        if (menuSize <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(activity.getString(R.string.nogift_txt));
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新页码
     */
    final void updateIndicator() {
        // pos carries the tab's page count and count its current page, passed in that order to
        // selectCircle. Both stay 0 when contentView is null or no tabs are loaded, and a tab with
        // 3 pages on page 1 passes (3, 1).
        int count = 0;
        int pos = 0;
        if (contentView != null) {
            int currentItem = viewPager.getCurrentItem();
            //防空判断
            if (giftStoreData.tabs.size() > 0) {
                pos = ((GiftTab) giftStoreData.tabs.get(currentItem)).getPageCount();
                count = ((GiftTab) giftStoreData.tabs.get(currentItem)).getCurrentPage();
            }
        }
        pageIndicator.selectCircle(pos, count);
    }

    final void updateBalanceText() {
        if (beanText != null && coinText != null) {
            // Without a loaded wallet the texts keep their previous values.
            if (WalletManager.getWallet() == null) {
                return;
            }
            coinText.setText("(" + String.valueOf(WalletManager.getWallet().getBeans()) + ")");
            // Gold is cast to long, which drops the fraction, so 12.7 shows as (12).
            beanText.setText("(" + String.valueOf((long) WalletManager.getWallet().getGold()) + ")");
        }
    }

    final View obtainItemView() {
        View itemView = null;
        // Only one pooled reference is tried; if it was cleared, a fresh view is inflated rather
        // than trying the next entry.
        if (itemViewPool != null && !itemViewPool.isEmpty()) {
            itemView = (View) ((WeakReference) itemViewPool.pop()).get();
        }
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.list_gift_landscape, null);
            // GiftStoreAdapter reads this holder from the tag. Pooled views keep the tag they were
            // given here.
            itemView.setTag(new GiftItemHolder2(this, itemView));
        }
        return itemView;
    }

    final View obtainGridItemView() {
        View itemView = null;
        if (gridViewPool != null && !gridViewPool.isEmpty()) {
            itemView = (View) ((WeakReference) gridViewPool.pop()).get();
        }
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.grid_live_gift, null);
            itemView.setTag(new GridItemHolder(this, itemView));
            // Only newly inflated cells get the click listener; recycled cells keep the one they
            // got when first inflated.
            itemView.setOnClickListener(itemClickListener);
        }
        return itemView;
    }

    @Override
    protected View getContentView() {
        return contentView;
    }

    /**
     * ownerId and liveType are stored before anything else; anchorId, liveId and liveType are also
     * handed to createDialog.
     */
    public void showGifts(GiftGroup giftGroup, int anchorId, int liveId, int liveType) {
        this.liveType = liveType;
        this.ownerId = anchorId;
        /**
         * 视图为空时重新初始化,防止空指针
         */
        if (contentView == null) {
            initMainView();//初始化主页面
            initEmptyView();//初始化为空的view
        }
        //重置标签栏
        tabStrip.refresh();

        //更新页数
        updateIndicator();
        //更新没有礼物的提示
        updateEmptyState();
        // A fresh balance is requested on every show, while updateBalanceText below shows whatever
        // wallet is loaded at that moment.
        requestBalance();

        currentGiftGroup = giftGroup;
        Dialog dialog = createDialog(anchorId, liveId, liveType);
        updateBalanceText();
        dialog.show();
    }

    /**
     * 请求余额
     */
    public void requestBalance() {
        workerHandler.sendEmptyMessage(MSG_REFRESH_MONEY);
    }

    /**
     * 赠送选中的礼物
     */
    public void confirmSend() {
        // Checks run in order: a selected gift, a positive count, login, a loaded wallet, then the
        // balance for the gift's unit.
        if (currentGiftGroup != null) {
            GiftItem gift = selectedGift;//礼物
            if (gift == null) {
                ToastUtil.show(activity, "你当前没有选中礼品！");
            } else {
                int count = getInputCount();//赠送数量
                if (count <= 0) {
                    ToastUtil.show(activity, "请输入赠送数量");
                } else {
                    giftCounts.put(gift.id, count);
                    if (!MyApplication.getInstance().isLogin) {
                        activity.toLogin();
                    } else if (WalletManager.getWallet() == null) {
                        // With no wallet yet nothing is sent and the dialog stays open.
                        mainHandler.sendEmptyMessage(MSG_REFRESH_MONEY);
                    } else {
                        // Total cost is price times count as a double, e.g. price 50 and count 3
                        // give 150.0.
                        double cash = (double) Integer.valueOf(Integer.valueOf(gift.price)) * count;
                        WalletInfo wallet = WalletManager.getWallet();
                        double coinBlance = wallet.getGold();
                        long beanBlance = wallet.getBeans();
                        // For 金豆 gifts only gold is compared with the cost.
                        if (gift.getUnit().equals("金豆")) {
                            if (coinBlance >= cash) {
                                sendGift(count, gift);
                            } else {
                                showInsufficientDialog();
                            }
                        } else if (gift.getUnit().equals("豆豆")) {
                            // For 豆豆 gifts each gold counts as 1000 plus the beans, e.g. gold 0.2
                            // and beans 50 give 250, enough for a cost of 250.
                            if (coinBlance * 1000 + beanBlance >= cash) {
                                sendGift(count, gift);
                            } else {
                                showInsufficientDialog();
                            }
                        } else if (gift.getUnit().equals("个")) {
                            // Gifts counted in 个 are sent without a balance check; any other unit
                            // sends nothing.
                            sendGift(count, gift);
                        }
                        // Reached for every unit, so the dialog closes even right after the
                        // insufficient-balance prompt is shown; the soft keyboard is then hidden
                        // if active.
                        dismiss();
                        if (inputMethodManager.isActive()) {
                            inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                        }
                    }
                }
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
        // Stops the worker looper started in initHandlers; messages still queued there are
        // dropped.
        workerThread.quit();
    }

    public void reloadGiftList() {
        if (giftStoreData != null) {
            // setPageSize is static, so the page size of 6 applies to GiftStoreModel as a whole,
            // not only to this instance.
            GiftStoreModel.setPageSize(6);
            // Cached tabs are applied at once and the adapter refreshed, which rebuilds the pages,
            // indicator and empty state. With no cache, the worker loads the list instead.
            if (giftStoreData.cachedTabs != null) {
                giftStoreData.setData(giftStoreData.cachedTabs);
                adapter.notifyDataSetChanged();
            } else {
                workerHandler.sendEmptyMessage(MSG_LOAD_DATA);
            }
        }
    }

    public void requestGiftList() {
        // Always queues a load and ignores any cached tabs, unlike reloadGiftList.
        workerHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }
}
