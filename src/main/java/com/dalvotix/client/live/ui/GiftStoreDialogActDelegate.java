/*
 * Runs the gift store dialog: a ViewPager of gift tabs with a page indicator, a gift count input
 * with plus and minus buttons, and the user's bean and gold balances. Network work goes to a
 * WorkerHandler on its own HandlerThread, and a MainHandler runs on the activity's main looper.
 * Pager pages and gift grid cells are pooled in stacks of weak references, refilled by the recycle
 * methods and drained by the obtain methods. sendSelectedGift checks the selection, the count, the
 * login state and the balance for the gift's unit before it posts a send message.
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
import com.dalvotix.client.live.entity.ActiveInfo;
import com.dalvotix.client.live.data.WalletManager;
import com.dalvotix.client.live.base.BaseDialogDelegate2;
import com.dalvotix.client.live.entity.GiftGroup;
import com.dalvotix.client.live.entity.GiftItem;
import com.dalvotix.client.live.entity.WalletInfo;
import com.dalvotix.client.live.data.GiftStoreModel;
import com.dalvotix.client.live.data.GiftTab;
import com.dalvotix.client.live.util.NumberParser;
import com.dalvotix.client.live.widget.CircleIndicator;
import android.support.v4.view.ViewPager;
import com.dalvotix.client.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * The Class GiftStoreDialogActDelegate.
 */
public class GiftStoreDialogActDelegate extends BaseDialogDelegate2{
	
	/** The handler thread. */
	private HandlerThread workerThread;
	
	/** The handler. */
	private Handler workerHandler;

	/** The main thread handler. */
	Handler mainHandler;

	/** The first layout. */
	boolean firstLayout = true;

	/** The view pager. */
	ViewPager viewPager;
	
	/** The indicator. */
	private CircleIndicator indicator;

	/** The gold text. */
	private TextView goldText;
	
	/** The bean text. */
	private TextView beanText;
	
	/** The count input. */
	EditText countInput;
	
	/** The plus button. */
	private TextView plusButton;
	
	/** The minus button. */
	private TextView minusButton;
	
	/** The root view. */
	View rootView;
	
	/** The footer layout. */
	LinearLayout footerLayout;
	
	/** The empty layout. */
	RelativeLayout empty_layout;
	
	/** The empty text. */
	TextView empty_text;
	
	/** The header view. */
	private View headerView;
	
	/** The loading dialog. */
	LoadingDialog loadingDialog;

	/**
	 * Recycle view.
	 *
	 * @param pageView the page view
	 */
	private void recycleView(View pageView) {
		// The stack is created on first use. Weak references let the garbage collector reclaim
		// idle pages, and obtainPageView inflates a new page when a reference has been cleared.
		if (viewCache == null) {
			viewCache = new Stack<WeakReference<View>>();
		}
		viewCache.push(new WeakReference<View>(pageView));
	}

	/** Gives the helper classes access to {@link #recycleView(View)}. */
	static void access$3200(GiftStoreDialogActDelegate delegate, View view) {
		delegate.recycleView(view);
	}

	/**
	 * Recycle child views.
	 *
	 * @param gvGiftList the grid whose child views are recycled
	 */
	private void recycleChildViews(GridLayout gvGiftList) {
		// Each child is pushed before removeAllViews detaches it. A view that still has a parent
		// cannot be added to another grid, so detaching is what makes the pooled cells reusable.
		if (gridViewCache == null) {
			gridViewCache = new Stack<WeakReference<View>>();
		}
		for (int i = 0; i < gvGiftList.getChildCount(); i++) {
			View v = gvGiftList.getChildAt(i);
			gridViewCache.push(new WeakReference<View>(v));
			
		}
		gvGiftList.removeAllViews();
	}	

	/** Gives the helper classes access to {@link #recycleChildViews(GridLayout)}. */
	static void access$2700(GiftStoreDialogActDelegate delegate, GridLayout layout) {
		delegate.recycleChildViews(layout);
	}
	
	/**
	 * Sets the count text.
	 *
	 * @param gift_count the new count text
	 */
	private void setCountText(int gift_count) {
        if (countInput != null){
            // A count of zero or less leaves the current text unchanged.
            if (gift_count > 0)
                countInput.setText(String.valueOf(gift_count));
        }
    }

	/** Gives the helper classes access to {@link #setCountText(int)}. */
	static void access$2600(GiftStoreDialogActDelegate delegate, int count) {
		delegate.setCountText(count);
	}

	/**
	 * Send gift.
	 *
	 * @param gift_count the gift_count
	 * @param mGift the m gift
	 */
	private void sendGift(int gift_count, GiftItem mGift){
		// Without a network, only a toast is shown and no message is posted.
		if (NetWorkUtil.isNetworkAvailable(activity)) {
			// The loading dialog is shown only if it exists and isn't already visible, so repeated
			// sends don't stack it.
			if (loadingDialog != null && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			// The count travels in arg1 and the GiftItem in obj, and the worker thread processes
			// them off the UI thread.
			Message msg = workerHandler.obtainMessage();
			msg.arg1 = gift_count;
			msg.obj = mGift;
			// send gift request, handled by the worker handler
			msg.what = 589826;

			workerHandler.sendMessage(msg);
		} else {
            ToastUtil.show(activity, "无网络连接");
        }
	}
	
	/** The giftdata manager. */
	GiftStoreModel giftDataManager;

	/** The gift session. */
	GiftGroup giftSession;
	
	/** The pager adapter. */
	GiftStoreDialogActDelegate$GiftStoreAdapter pagerAdapter;

    /** The view cache. */
    private Stack<WeakReference<View>> viewCache;
    /**
     * Pool of gift grid cell views, filled by recycleChildViews and drained by obtainGridItemView.
     */
    private Stack<WeakReference<View>> gridViewCache;

    /** The input manager. */
    InputMethodManager inputMethodManager;

    /** The selected count of each gift, keyed by gift id. */
    static final SparseArray<Integer> selectedCounts = new SparseArray<Integer>();

    /** The selected gift. */
    GiftItem selectedGift = null;
    
    /** The m gift select position. */
    private int m_giftSelectPosition = 0;

    /** The curr selected view. */
    View currSelectedView = null;
    /**
     * channelId and activeId are stored by showGiftDialog.
     */
    private int channelId;
    private int activeId;

    /**
     * Instantiates a new gift store dialog act delegate.
     *
     * @param activity the activity
     * @param activeInfo the active info
     */
    public GiftStoreDialogActDelegate(SingBaseWorkerFragmentActivity activity, ActiveInfo activeInfo) {
        super(activity,activeInfo);

        // Must precede initViews: the pager adapter set there reads giftDataManager.tabs.
        initGiftData();
        // The inflater must be set before initViews, because obtainPageView uses it once the pager
        // adapter starts creating pages.
        inflater = LayoutInflater.from(this.activity);

        initViews();
        initFooterViews();

        // Views are built before the worker thread exists, but requestRefresh needs workerHandler,
        // so the thread must start first.
        initWorkerThread();

        // If the user is not logged in, nothing is loaded here. showGiftDialog requests a load
        // each time it runs.
        if (MyApplication.getInstance().isLogin) {
            requestRefresh();
        }
    }

    /** The page change listener. */
    ViewPager.OnPageChangeListener pageChangeListener = new GiftPageChangeListener(this);

    /**
     * Inits the gift data.
     */
    private void initGiftData() {
        giftDataManager = new GiftStoreModel();
    }

    /**
     * Inits the views.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(activity);
        ((TextView) loadingDialog.findViewById(com.bravenor.kugouthirdpartlogin.R.id.footer_Message)).setText("请稍候");
        loadingDialog.setCanceledOnTouchOutside(false);
        // Kept so sendSelectedGift can hide the soft keyboard after a send.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = LayoutInflater.from(activity).inflate(R.layout.live_gift_panel, null);
        headerView = rootView.findViewById(R.id.header_part);
        viewPager = (ViewPager) rootView.findViewById(R.id.gift_panel);
        indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        goldText = (TextView) rootView.findViewById(R.id.txt_my_money);
        beanText = (TextView) rootView.findViewById(R.id.txt_my_bean);
        
        countInput = (EditText) rootView.findViewById(R.id.txt_gift_count);
        // Limits entry to digits. getInputCount turns the text back into a number.
        countInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        countInput.setOnTouchListener(new CountInputTouchListener(this));

		countInput.getViewTreeObserver().addOnGlobalLayoutListener(new CountInputLayoutListener(this));
        rootView.setOnTouchListener(new RootViewTouchListener(this));

        plusButton = (TextView) rootView.findViewById(R.id.btn_add);
        minusButton = (TextView) rootView.findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(new MinusButtonClickListener(this));
        plusButton.setOnClickListener(new PlusButtonClickListener(this));

        // The adapter holds this delegate and reads giftDataManager, obtainPageView and the update
        // methods through it.
        pagerAdapter = new GiftStoreDialogActDelegate$GiftStoreAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener is already set here, because field initializers run before the rest
        // of the constructor body.
        viewPager.setOnPageChangeListener(pageChangeListener);

        rootView.getViewTreeObserver().addOnPreDrawListener(new RootViewPreDrawListener(this));
    }

    /**
     *  余额dialog.
     */
    private ViewDialog balanceDialog;
    private void showBalanceDialog() {
        // No balance dialog is shown once the activity is finishing.
        if (!activity.isFinishing()) {
			// Created once and then reused. The isShowing check keeps a second show call from
			// running while it is up.
			if (balanceDialog == null) {
				balanceDialog = createBalanceDialog();
			}
			if (!balanceDialog.isShowing()) {
				balanceDialog.show();
			}
		}
    }

	/**
	 * Creates the balance dialog.
	 *
	 * @return the dialog
	 */
	private ViewDialog createBalanceDialog() {
		View balance_dialog_view = LayoutInflater.from(activity).inflate(R.layout.live_member_follow_chief, null);
        ViewDialog mDialog = ViewDialog.create(activity, balance_dialog_view);
        TextView tv_title = (TextView) balance_dialog_view.findViewById(R.id.member_follow_chief_name_tv);
        // Back presses and outside touches don't cancel this dialog. Both button listeners are
        // handed mDialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        tv_title.setText("金豆余额不足，赶紧去充值吧");

        // set btn listener
        Button btn_ok = (Button) balance_dialog_view
                .findViewById(R.id.member_follow_chief_ok_btn);
        btn_ok.setText("确定");
        btn_ok.setOnClickListener(new BalanceDialogOkListener(this, mDialog));

        // cancel btn
        balance_dialog_view.findViewById(R.id.member_follow_chief_cancel_btn)
                .setOnClickListener(new BalanceDialogCancelListener(this, mDialog));

       return mDialog;
	}
	
    /**
     * Inits the footer views.
     */
    private void initFooterViews() {
        footerLayout = (LinearLayout) rootView.findViewById(R.id.gift_footer_layout);

        empty_layout = (RelativeLayout) rootView.findViewById(R.id.empty_layout);
        empty_text = (TextView) rootView.findViewById(R.id.empty_text);
        empty_layout.setClickable(false);
        // setOnClickListener makes the view clickable again, so the false set just above does not
        // stay in effect once a listener is attached.
        empty_layout.setOnClickListener(new EmptyLayoutClickListener(this));

    }

    /**
     * Inits the worker thread.
     */
    private void initWorkerThread() {
        workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
        // The thread must be started before getLooper, which waits for its looper to be ready.
        workerThread.start();

        workerHandler = new WorkerHandler(this, workerThread.getLooper());

        // Messages sent to mainHandler run on the UI thread, where views may be touched.
        mainHandler = new MainHandler(this, activity.getMainLooper());
    }

    /**
     * Gets the input count.
     *
     * @return the input count
     */
    private int getInputCount() {
        // Returns 0 when there is no input view, so sendSelectedGift rejects the send with a count
        // prompt.
        return countInput == null ? 0 : NumberParser.parseInt(countInput.getText().toString().trim());
    }

    // update the empty state of the view pager
    /**
     * Update empty state.
     */
    final void updateEmptyState() {
        // The pager's current item is used as the tab index. When there are no tabs, nothing
        // changes.
        int pos = viewPager.getCurrentItem();
        if (giftDataManager.tabs.size() > 0) {

            GiftTab group = (GiftTab) giftDataManager.tabs.get(pos);

            int order = ((GiftTab) giftDataManager.tabs.get(pos)).getPageCount();

            // A tab with zero pages shows the empty layout with loading text. The pager stays
            // visible in both branches.
            if (order <= 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_text.setText(activity.getString(R.string.load_loading));

                viewPager.setVisibility(View.VISIBLE);
            } else {

                empty_layout.setVisibility(View.GONE);


                viewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Update indicator.
     */
    final void updateIndicator() {
        // Both values default to 0, so with no root view or no tabs the indicator is set to zero
        // circles.
        int pos = 0;
        int count = 0;
        if (rootView != null) {
            int current = viewPager.getCurrentItem();
            if (giftDataManager.tabs.size() > 0) {
                // The indicator counts pages within the current tab, not the number of tabs.
                count = ((GiftTab) giftDataManager.tabs.get(current)).getPageCount();
                pos = ((GiftTab) giftDataManager.tabs.get(current)).getCurrentPage();
            }
        }
        indicator.selectCircle(count, pos);

    }

    /**
     * Update balance text.
     */
    final void updateBalanceText(){
    	if(beanText!=null&&goldText!=null){
    		if(WalletManager.getWallet() != null){
	    		beanText.setText("("+String.valueOf(WalletManager.getWallet().getBeans())+")");
				
				// The cast drops the fraction, so a gold value of 12.9 is shown as "(12)".
				long iGole = (long) WalletManager.getWallet().getGold();
				goldText.setText("(" + String.valueOf(iGole) + ")");
    		}
    	}
    	
    }

    /**
     * Obtain page view.
     *
     * @return the view
     */
    final View obtainPageView() {
        View rtn = null;
        if (viewCache != null && !viewCache.isEmpty()) {
            // Only one entry is popped per call. If its view was collected, a fresh page is
            // inflated even when older cached entries remain.
            rtn = viewCache.pop().get();
        }
        if (rtn == null) {
            rtn = (View) inflater.inflate(R.layout.gift_grid_layout, null);
            // The GridViewHolder tag is what the pager adapter reads in instantiateItem.
            rtn.setTag(new GridViewHolder(this, rtn));
        }
        return rtn;
    }
    
    /**
     * Obtain grid item view.
     *
     * @return the view
     */
    final View obtainGridItemView() {
        View rtn = null;
        if (gridViewCache != null && !gridViewCache.isEmpty()) {
            rtn = gridViewCache.pop().get();
        }
        if (rtn == null) {
            rtn = (View) inflater.inflate(R.layout.gift_content_layout, null);
            // Only newly inflated cells get a holder and the shared click listener. Recycled cells
            // keep the ones they already have.
            rtn.setTag(new GridItemViewHolder(this, rtn));
			rtn.setOnClickListener(itemClickListener);
        }
        return rtn;
    }
    
    /** The inflater. */
    private LayoutInflater inflater;

    /** The item click listener. */
    View.OnClickListener itemClickListener = new GiftItemClickListener(this);

    /* (non-Javadoc)
     * @see com.dalvotix.client.live.base.BaseDialogDelegate2#getRootView()
     */
    @Override
    protected View getContentView() {
        return rootView;
    }

    public void showGiftDialog(GiftGroup session,int activeId,int channelId,int pos) {
        this.channelId=channelId;
        this.activeId=activeId;
        // If rootView is null, the views are built again before anything reads them.
        if (rootView == null) {
            initViews();
            initFooterViews();
        }
        updateIndicator();
        updateEmptyState();
        // The load request is posted before the session is stored, and the worker handles it later
        // on its own thread.
        requestRefresh();

        // sendSelectedGift does nothing until a session is set here.
        giftSession = session;
        Dialog dialog = createDialog(activeId,channelId,pos);
        updateBalanceText();
        dialog.show();
    }

    /**
     * Posts to the worker thread, so it returns at once. After onDestroy quits the thread, the
     * message is dropped.
     */
    public void requestRefresh() {
        // load request
        workerHandler.sendEmptyMessage(589827);
    }

    /**
     * Goes through the same worker queue as loads and sends, so it runs after any earlier
     * requests.
     */
    public void requestClose() {
        // close request
        workerHandler.sendEmptyMessage(589825);
    }

    public void sendSelectedGift() {
        if (giftSession != null) {
            GiftItem mGift = selectedGift;
            if (mGift == null) {
                ToastUtil.show(activity, "你当前没有选中礼品！");
                return;
            }

            int gift_count = getInputCount();

            if (gift_count <= 0) {
                ToastUtil.show(activity, "请输入赠送数量");
                return;
            }else{
                // The count is stored per gift id before the login check, so it is kept even when
                // the user is sent to log in.
                selectedCounts.put(Integer.valueOf(mGift.id), gift_count);
                if (!MyApplication.getInstance().isLogin) {
                	activity.toLogin();
                    return;
                }else{
                
                // Balance checks need wallet data. Without it, the dialog stays open and the main
                // handler is messaged instead.
                if (WalletManager.getWallet() != null) {
                    double price = 0.0;

                    // The total price is the unit price times the count, so a price of 5 with a
                    // count of 3 gives 15.0.
                    price =   (double) Integer.valueOf(Integer.valueOf(mGift.price))*gift_count;

                    WalletInfo info = WalletManager.getWallet();
                    double gole = info.getGold();
                    long bean = info.getBeans();

                    // For "金豆" gifts, only gold is compared against the price.
                    if (mGift.getUnit().equals("金豆")) {

                        if (gole>=price) {
                            sendGift(gift_count,mGift);
                        } else {
                            showBalanceDialog();
                        }
                    } else if(mGift.getUnit().equals("豆豆")){
                        // For "豆豆" gifts, gold counts as 1000 beans each. With 2 gold and 500
                        // beans, a price of 2400 is covered because 2500 is at least 2400.
                        if (gole*1000+bean>=price) {
                            sendGift(gift_count,mGift);
                        } else {
                            showBalanceDialog();
                        }
                    } else if(mGift.getUnit().equals("个")){
                        // "个" gifts are sent without a balance check. A unit that matches none of
                        // the three sends nothing.
                        sendGift(gift_count,mGift);
                    }

                    // The dialog closes in every wallet case: after a send, behind the balance
                    // dialog, or when no unit matched.
                    dismiss();

                    if (inputMethodManager.isActive())
                        inputMethodManager
                                .hideSoftInputFromWindow(countInput.getWindowToken(),
                                        0);
                    return;
                }
                // no wallet data yet: ask the main handler to reload
                mainHandler.sendEmptyMessage(589827);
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
        // Quitting the looper stops the worker thread. Any later requestRefresh, requestClose or
        // send is not handled.
        workerThread.quit();
    }
    
}
