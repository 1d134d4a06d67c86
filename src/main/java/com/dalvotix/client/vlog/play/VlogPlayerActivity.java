/*
 * Plays a vertically swiped feed of short videos, one VlogPlayerFragment per VlogEntity, held in
 * the lists entities and fragments. At startup it either takes a ready list from the intent or
 * fetches a single entry by id. onLogicCallback then adds further pages from VlogInteractor,
 * leaving out entries already held. Each page change passes a teen-mode check and then a Handler
 * that delays and merges selection messages, so only the page finally settled on is switched to
 * and the page after it prefetches its video address. Between resume and pause the activity also
 * holds a dim-screen wake lock and transient audio focus, and it shows a two-step gesture tip
 * whose progress is kept in preferences.
 */
package com.dalvotix.client.vlog.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.widget.AVLoadingIndicatorView;
import com.dalvotix.client.videorecord.widget.MyVerticalViewPager;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.VlogTracker;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.Collections;

public class VlogPlayerActivity extends SingBaseCompatActivity implements AudioManager.OnAudioFocusChangeListener, Handler.Callback, ViewPager.OnPageChangeListener {
    /**
     * Keys for intent extras read in readIntentData; KEY_SHOW_MOVE and KEY_SHOW_LIKE are used
     * instead as preference keys for the tip overlay.
     */
    public final static String KEY_MVID = "key_mvid";
    public final static String KEY_POSITION = "key_position";
    public final static String KEY_COVERURL = "key_coverurl";
    public final static String KEY_LIST = "key_list";
    public final static String KEY_VIDEORECORDENTITY = "key_videoRecordEntity";
    public final static String KEY_SHOW_MOVE = "key_show_move";
    public final static String KEY_SHOW_LIKE = "key_show_like";
    public final static String KEY_LIST_TYPE = "key_list_TYPE";
    public final static String KEY_PAGE_TYPE = "key_page_TYPE";
    public final static String KEY_SEEK_POSITION = "key_seek_position";
    public final static String KEY_SHOW_START = "key_show_start";
    public final static String KEY_ISCOMMENT = "KEY_ISCOMMENT";

    public final static String SHAREDELEMENTNAME = "sharedElementNameVideoRecord";

    /**
     * List kinds passed to loadVlogList; NONE results are shuffled on arrival, and only WORK and
     * COLLECT request another page from switchFragment when the last page is chosen.
     */
    public final static int LIST_TYPE_NONE = 0;
    public final static int LIST_TYPE_WORK = 1;
    public final static int LIST_TYPE_COLLECT = 2;

    private FrescoDraweeView blurView;
    private AVLoadingIndicatorView loadingView;
    private MyVerticalViewPager viewPager;
    private VlogPagerAdapter pagerAdapter;
    /**
     * Every entity received is appended here, and removeDuplicate checks new results against this
     * list.
     */
    private ArrayList<VlogEntity> entities;
    /**
     * Backs the pager adapter; it is changed in place and the adapter is then notified.
     */
    private ArrayList<VlogPlayerFragment> fragments = new ArrayList<>();

    /* 控件 */
    private ViewGroup shareLayout;
    private ViewGroup titleLayout;
    private FrescoDraweeView userIcon;
    private ImageView userVerifyIcon;
    private TextView userNameText;
    private TextView followText;

    private ImageView collectionIcon;
    private TextView collectionText;
    private ImageView likeIcon;
    private TextView likeText;
    private TextView commentText;
    private LinearLayout commentLayout;
    private ImageView shareIcon;

    private ViewStub tipsViewStub;
    private View tipsView;

    private int mvId = 0;
    private int startPosition;
    private boolean fullScreen;
    /**
     * Defaults to -1, the same value beginAction gives every page other than the start page.
     */
    private long seekPosition;
    private boolean autoPlay;
    private String coverUrl;

    /**
     * Next list page to request; starts at 1 and is raised at most once per reset of
     * pageRequested.
     */
    private int pageIndex = 1;
    private final int pageSize = 20;
    /**
     * Ensures several list results arriving before the next reset raise pageIndex only once; it is
     * cleared by action 4 and when the last page is chosen.
     */
    private boolean pageRequested = false;
    /**
     * Where refresh results are placed; it starts at 0 by field default, and handleListResult then
     * switches it between -1 and a position.
     */
    private int insertIndex;

    private PowerManager.WakeLock wakeLock;
    private Handler handler;
    /**
     * Message kinds for handleMessage, each carrying a page index in arg1.
     */
    private final int msgSelect = 1;
    private final int msgResume = 3;
    private final int msgPause = 4;

    /**
     * Page last chosen in onPageChosen; it stays -1 until the first choice, so that choice is not
     * reported as a swipe direction.
     */
    private int selectedPosition = -1;
    private int listType = LIST_TYPE_NONE;//当前列表类型
    private int pageType = -1;
    /**
     * Set by action 41; when the last page is showing, an upward swipe then shows a toast.
     */
    private boolean hasNoMore = false;
    public boolean toReply = false;

    private VlogErrorPresenter presenter;

    @Override
    protected BaseLogic creatLogic() {
        // createVlogLogic is protected so a subclass can override it, but the rest of the class
        // casts logic to VlogInteractor, so any override must return one.
        return createVlogLogic();
    }

    protected VlogInteractor createVlogLogic() {
        return new VlogInteractor(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_vlog_player;
    }

    @Override
    protected void readIntentData(Intent bundle) {
        // Missing extras fall back to id 0, start page 0, no list (beginAction then fetches by
        // id), list type NONE, page type -1 and seek -1.
        mvId = bundle.getIntExtra(KEY_MVID, 0);
        startPosition = bundle.getIntExtra(KEY_POSITION, 0);
        entities = (ArrayList<VlogEntity>) bundle.getSerializableExtra(KEY_LIST);
        listType = bundle.getIntExtra(KEY_LIST_TYPE, LIST_TYPE_NONE);
        pageType = bundle.getIntExtra(KEY_PAGE_TYPE, -1);
        seekPosition = bundle.getLongExtra(KEY_SEEK_POSITION, -1);
    }

    @Override
    protected void initClass() {
        // Sends every message to the activity's own handleMessage; the no-argument Handler uses
        // the looper of the thread running initClass.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                VlogPlayerActivity.this.handleMessage(msg);
            }
        };
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // Acquired in onResume and released in onPause; the lock is reference-counted by
            // default, so these calls must stay paired.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "5sing:WakeLock");
        }

        // Receives mvId already read from the intent; a retry shows the spinner and requests
        // detail page 1 again, and the result comes back through onLogicCallback.
        presenter = new VlogErrorPresenter(this, (VlogInteractor) logic, mvId, new VlogErrorPresenter.RetryListener() {

            @Override
            public void onRetry(int mvId) {
                showLoading();
                ((VlogInteractor) logic).loadVlogDetail(mvId, 1);
            }
        });
    }

    @Override
    protected void findViews() {
        viewPager = (MyVerticalViewPager) findViewById(R.id.dummyViewPager);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loadView);

        shareLayout = (ViewGroup) findViewById(R.id.share_layout);
        titleLayout = (ViewGroup) findViewById(R.id.titleLayout);
        userIcon = (FrescoDraweeView) findViewById(R.id.user_icon);
        userVerifyIcon = (ImageView) findViewById(R.id.user_v);
        userNameText = (TextView) findViewById(R.id.userName);
        followText = (TextView) findViewById(R.id.followTv);
        collectionIcon = (ImageView) findViewById(R.id.collectionIv);
        collectionText = (TextView) findViewById(R.id.collectionTv);
        likeIcon = (ImageView) findViewById(R.id.likeIv);
        likeText = (TextView) findViewById(R.id.likeTv);
        shareIcon = (ImageView) findViewById(R.id.shareIv);
        commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        commentText = (TextView) findViewById(R.id.commentTv);

        blurView = (FrescoDraweeView) findViewById(R.id.blurView);

        tipsViewStub = (ViewStub) findViewById(R.id.tipsViewStub);

        // Uses the presenter built in initClass, so initClass has to run before findViews.
        presenter.bindViews(this);
    }

    public void setToReply(boolean toReply) {
        this.toReply = toReply;
    }

    @Override
    protected void initViews() {
        // Without a notch, the title bar sits over a translucent status bar, tinted
        // semi-transparent black on Lollipop and later; with a notch, the status bar takes a skin
        // colour and the title bar is pushed down by its height.
        if (!NotchUtils.hasNotch(this)) {
            StatusBarHelper.setTranslucentStatusBar(this, getWindow(),
                    findViewById(R.id.titleLayout), null);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor("#40000000"));
            }
            KGLog.d("data", "activity 上:");
        } else {
            if (StatusBarHelper.isStatusBar()) {
                StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.b_color_c27), false);
                StatusBarHelper.setMargins(findViewById(R.id.titleLayout), 0,
                        getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
            }
            KGLog.d("data", "activity 下:");
        }

        // Placeholders stay in place until a detail or list result arrives.
        presenter.dismissLoading();

        userIcon.setImageResId(R.drawable.umcsdk_mobile_logo);
        userNameText.setText("");
        collectionText.setText("");
        likeText.setText("");
        commentText.setText("");

        shareIcon.setColorFilter(getResources().getColor(R.color.b_color_c4));
        collectionIcon.setColorFilter(getResources().getColor(R.color.b_color_c4));
        likeIcon.setColorFilter(getResources().getColor(R.color.b_color_c4));
        shareIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        presenter.setRetryListener();
        findViewById(R.id.back_btn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        // This listener has an empty body, so taps on these controls do nothing in this class.
        shareIcon.setOnClickListener(emptyClickListener);
        commentLayout.setOnClickListener(emptyClickListener);
        collectionIcon.setOnClickListener(emptyClickListener);
        likeIcon.setOnClickListener(emptyClickListener);
        userIcon.setOnClickListener(emptyClickListener);
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested again on each resume, because onAudioFocusChange never requests it
        // back after a loss.
        requestAudioFocus();
        presenter.onResume();

        if (null != wakeLock) {
            wakeLock.acquire();
        }
        if (null != handler) {
            // A queued resume message is dropped first so only one is pending; handleMessage then
            // calls stopPlayer on the fragment at the current pager position.
            handler.removeMessages(msgResume);
            Message msg = handler.obtainMessage(msgResume);
            msg.arg1 = viewPager.getCurrentItem();
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();

        // Pairs with the acquire in onResume.
        if (null != wakeLock) wakeLock.release();
    }

    @Override
    protected void beginAction() {
        VlogTracker.exposeVlogPage(String.valueOf(mvId));
        // With a list from the intent, only the start page gets seekPosition and autoPlay. For
        // example, with startPosition 2 and 5 entries, fragment 2 gets the seek and fragments 0,
        // 1, 3 and 4 get -1 and false.
        if (null != entities && !entities.isEmpty()) {
            for (int i = 0; i < entities.size(); i++) {
                VlogEntity item = entities.get(i);
                fragments.add(VlogPlayerFragment.newInstance(fragments.size(), i == startPosition ? seekPosition : -1, item.getPid(), item.getCover_url(), item, i == startPosition ? autoPlay : false));
            }
            showPlayer();
            showLoading();
            pageIndex = 1;
        } else {
            // The empty list lets onLogicCallback add to it later; the detail for mvId ends in
            // action 4, or in an error action handled by the presenter.
            entities = new ArrayList<>();
            if (!TextUtils.isEmpty(coverUrl)) blurView.loadResizedImage(coverUrl, 100);
            presenter.setMessage(coverUrl);
            showLoading();
            ((VlogInteractor) logic).loadVlogDetail(mvId, 1);
        }
        requestAudioFocus();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(VlogEvent event) {
        // Hides the loading indicator whenever a VlogEvent is delivered on the main thread.
        hideLoading();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.b();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.a();
    }

    private void setupPager() {
        // Keeps three pages on each side alive, so neighbouring fragments are usually already
        // added when they are selected.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new VlogPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added only after setCurrentItem, so jumping to the start page does not
        // run onPageSelected; playCurrentFragment starts that page instead.
        viewPager.setCurrentItem(startPosition);
        playCurrentFragment();
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();

        if (null != viewPager) {
            int position = viewPager.getCurrentItem();
            // Bounds check, because the pager position can outrun the list before any fragment
            // exists.
            if (fragments.size() > 0 && position < fragments.size()) {
                fragments.get(position).onInteractionChanged(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the base class.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLogicCallback(LogicResult result, int actionId) {
        // Action 4 carries one VlogEntity; 23 and 99 carry a list page; 24 and 100 mean no data;
        // 41 means nothing more; 5 and 22 are handed to the presenter.
        switch (actionId) {
            case 4: {
                VlogEntity entity = (VlogEntity) result.getReturnObject();
                // The detail entry becomes the first page. pageRequested is cleared so that the
                // list page requested next raises pageIndex.
                entities.add(entity);
                fragments.add(VlogPlayerFragment.newInstance(fragments.size(), seekPosition, entity.getPid(), entity.getCover_url(), entity, false));
                hideLoading();
                showPlayer();
                pageRequested = false;
                requestVideos(pageIndex, pageSize, false);
                break;
            }
            case 5: {
                presenter.onLogicCallback(result, actionId);
                hideLoading();
                break;
            }
            case 22: {
                hideLoading();
                presenter.onLogicCallback(result, actionId);
                break;
            }
            case 23:
            case 99: {
                handleListResult(result);
                break;
            }
            case 24:
            case 100: {
                KGLog.d(TAG, "没有数据：" + actionId);
                stopRefresh();
                break;
            }
            case 41: {
                stopRefresh();
                hasNoMore = true;
                break;
            }
        }
    }

    private void requestVideos(int pageIndex, int pageSize, boolean isRefresh) {
        // Filters by the first entity's user id only when not refreshing and more than one entity
        // is held; otherwise it passes 0. Right after action 4 only one entity exists, so that
        // request uses 0.
        if (isRefresh || entities == null || entities.size() <= 1) {
            ((VlogInteractor) logic).loadVlogList(pageIndex, pageSize, isRefresh, listType, 0, pageType);
        } else {
            ((VlogInteractor) logic).loadVlogList(pageIndex, pageSize, isRefresh, listType, entities.get(0).getUser().getId(), pageType);
        }
    }

    private void handleListResult(LogicResult result) {
        ArrayList<VlogEntity> resultSet = (ArrayList<VlogEntity>) result.getReturnObject();
        // NONE lists are shuffled before anything else, so the feed order varies from load to
        // load.
        if (listType == LIST_TYPE_NONE)
            Collections.shuffle(resultSet);
        // An arg1 of 1 marks a refresh result.
        boolean isRefresh = result.getArg1() == 1;
        if (isRefresh) stopRefresh();
        if (null != resultSet && !resultSet.isEmpty()) {
            // Drops entries already in entities, compared by VlogEntity.equals.
            resultSet = removeDuplicate(resultSet);
            if (null != resultSet && !resultSet.isEmpty()) {
                ArrayList<VlogPlayerFragment> tempList = new ArrayList();
                for (int i = 0; i < resultSet.size(); i++) {
                    VlogEntity item = resultSet.get(i);
                    entities.add(item);
                    // Each fragment's index argument is the position it would take if appended.
                    tempList.add(VlogPlayerFragment.newInstance(fragments.size() + i, -1, item.getPid(), item.getCover_url(), item, false));
                }
                // The adapter is told how many pages are about to be inserted before the list
                // changes.
                if (isRefresh)
                    pagerAdapter.prepareRefresh(tempList.size());
                // Refreshes with pages present take turns. When insertIndex is -1, the batch goes
                // to the front, insertIndex becomes batch size minus one, and the pager jumps to
                // page 0 and plays it. Otherwise the batch goes in at insertIndex without moving
                // the pager, and insertIndex goes back to -1. For example, prepending 4 pages sets
                // insertIndex to 3, so the next refresh batch starts at index 3.
                if (isRefresh && fragments.size() > 0) {
                    if (insertIndex == -1) {
                        fragments.addAll(0, tempList);
                        pagerAdapter.notifyDataSetChanged();
                        insertIndex = tempList.size() - 1;
                        viewPager.setCurrentItem(0, false);
                        playCurrentFragment();
                    } else {
                        fragments.addAll(insertIndex, tempList);
                        pagerAdapter.notifyDataSetChanged();
                        insertIndex = -1;
                    }
                } else {
                    // Non-refresh results, or a refresh with no pages yet, are appended.
                    fragments.addAll(tempList);
                    pagerAdapter.notifyDataSetChanged();
                }
                if (!pageRequested) {
                    pageIndex++;
                    pageRequested = true;
                }
            } else {
                KGLog.d(TAG, "去重后没有新数据：" + isRefresh);
            }
        } else {
            KGLog.d(TAG, "接口没有返回新数据：" + isRefresh);
        }
    }

    /**
     * 等当前页的Fragment添加后开始播放
     */
    private void playCurrentFragment() {
        // Polls every 200 ms until the current page's fragment is added, then resumes it; the
        // SETTLING call only logs, since onPageScrollStateChanged acts on DRAGGING alone.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                VlogPlayerFragment fragment = fragments.get(viewPager.getCurrentItem());
                if (fragment.isAdded()) {
                    fragment.handleResume();
                    onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
                } else {
                    viewPager.postDelayed(this, 200);
                }
            }
        }, 200);
    }

    /**
     * Builds a new list of the entries not yet in entities and leaves the input unchanged; each
     * check scans entities, so the cost grows with both sizes.
     */
    public ArrayList<VlogEntity> removeDuplicate(ArrayList<VlogEntity> list) {
        ArrayList<VlogEntity> result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (!entities.contains(list.get(i)))
                result.add(list.get(i));
        }
        return result;
    }

    private void showPlayer() {
        // Each call builds a new adapter and starts the current page, then hides the title and
        // share bars.
        setupPager();
        presenter.onPlayStart();
        titleLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Coordinates of the last touch down and up, compared in dispatchTouchEvent.
     */
    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP: {
                upX = ev.getX();
                upY = ev.getY();
                // Thresholds are 50 pixels, and vertical movement is checked first, so a diagonal
                // swipe counts as vertical. For example, down at (100,400) and up at (10,300)
                // gives downY minus upY of 100, an upward swipe, and the X distance is ignored.
                if (downY - upY > 50) {
                    KGLog.d("vlog滑动", "向上滑动");
                    if (viewPager.getCurrentItem() == entities.size() - 1 && hasNoMore) {
                        showShortToast("暂无更多");
                    }
                } else if (upY - downY > 50) {
                    KGLog.d("vlog滑动", "向下滑");
                } else if (downX - upX > 50) {
                    KGLog.d("vlog滑动", "向左滑");
                } else if (upX - downX > 50) {
                    KGLog.d("vlog滑动", "向右滑");
                }
            }
            break;

        }
        // Always forwards the event, so the pager still receives the gesture.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // When the teen check returns false, the method stops and the callbacks decide: onVerified
        // chooses the page, and dismissal closes the screen. When it returns true, the page is
        // chosen at once.
        if (!TeenyManager.getInstance().showCheckIfNeeded(this, new TeenyCheckDialog.CheckCallback() {
            @Override
            public void onVerified() {
                onPageChosen(position);
            }

            @Override
            public void onDismissed() {
                finish();
            }
        })) return;

        onPageChosen(position);
    }

    private void onPageChosen(int position) {
        // A direction is reported only after a first page has been chosen.
        if (selectedPosition >= 0 && position > selectedPosition) {
            UmsEventReporter.reportVideoDetailSlippery();
        } else if (selectedPosition >= 0 && position < selectedPosition) {
            UmsEventReporter.reportVideoDetailDropdown();
        }

        // 停止播放上一个
        handler.removeMessages(msgPause);
        // The pause message carries the previous selectedPosition; on the first choice this is -1,
        // and the bounds check in handleMessage skips it.
        handler.sendMessage(handler.obtainMessage(msgPause, selectedPosition, 0));

        // 记录当前播放的
        selectedPosition = position;

        // 播放
        handler.removeMessages(msgSelect);
        Message msg = handler.obtainMessage(msgSelect);
        msg.arg1 = position;
        handler.sendMessageDelayed(msg, 300L);

        VlogTracker.trackStatistics();
    }

    @Override
    public void finish() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is given up here, not in onPause.
        am.abandonAudioFocus(this);
        super.finish();
        // Drops queued select and pause messages so no fragment is switched after finishing
        // starts.
        handler.removeCallbacksAndMessages(null);
    }

    public void stopRefresh() {
        // Re-enables swiping once a list request has ended.
        viewPager.setSlide(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        KGLog.d("onPageScrollStateChanged", "state=" + state);
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Each drag start reports an exposure using the intent's mvId.
            VlogTracker.exposeVlogPage(String.valueOf(mvId));
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Swiping is turned off while full screen and restored on leaving it.
        if (fullScreen) {
            viewPager.setSlide(false);
        } else {
            viewPager.setSlide(true);
        }
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // LOSS falls through to LOSS_TRANSIENT, so both pause the current page with onHostPause;
        // GAIN and ducking only log, and nothing resumes playback here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN://该值代表应用程序已经重新获得音频焦点
                KGLog.d("音频焦点:AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS://该值代表应用程序会失去音频焦点很长一段时间
                KGLog.d("音频焦点:AUDIOFOCUS_LOSS");
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://该值代表应用程序会失去音频焦点一小段时间
                KGLog.d("音频焦点:AUDIOFOCUS_LOSS_TRANSIENT");
                if (null != fragments && fragments.size() > 0) {
                    int position = viewPager.getCurrentItem();
                    if (position < fragments.size()) {
                        fragments.get(position).onHostPause();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://该值代表应用程序失去了音频焦点，但是音量不会归0，需要继续播放
                KGLog.d("音频焦点:AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            default:
                break;
        }
    }

    public void requestAudioFocus() {
        // Requests transient focus on the music stream with this activity as the listener; focus
        // changes arrive in onAudioFocusChange.
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        //在音乐流上申请短暂焦点
        am.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Two-tap tip, with both flags defaulting to true. The first tap clears the move flag and
     * shows the like image; the second clears the like flag, re-enables swiping and hides the
     * overlay.
     */
    private DebouncedClickListener tipsClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            ImageView img = (ImageView) tipsView.findViewById(R.id.video_record_tips_img);
            boolean isShowMove = AppCommonPref.getInstance().getBoolean(KEY_SHOW_MOVE, true);
            boolean isShowLike = AppCommonPref.getInstance().getBoolean(KEY_SHOW_LIKE, true);

            if (isShowMove) {
                AppCommonPref.getInstance().putBoolean(KEY_SHOW_MOVE, false);
                img.setImageResource(R.drawable.video_record_tips_like_img);
            } else if (isShowLike) {
                AppCommonPref.getInstance().putBoolean(KEY_SHOW_LIKE, false);
                viewPager.setSlide(true);
                tipsView.setVisibility(View.GONE);
            }
        }
    };

    public void showTips() {
        boolean isShowMove = AppCommonPref.getInstance().getBoolean(KEY_SHOW_MOVE, true);
        boolean isShowLike = AppCommonPref.getInstance().getBoolean(KEY_SHOW_LIKE, true);

        // Returns when the move tip has been seen and either the like tip has been seen too or the
        // overlay is already inflated; otherwise it inflates the stub.
        if (!isShowMove && (!isShowLike || tipsView != null)) return;

        tipsView = tipsViewStub.inflate();
        ImageView img = (ImageView) tipsView.findViewById(R.id.video_record_tips_img);

        // Swiping stays locked until the tip clicks finish.
        viewPager.setSlide(false);
        tipsView.setOnClickListener(tipsClickListener);
        tipsView.findViewById(R.id.video_record_tips_img).setVisibility(View.VISIBLE);

        if (isShowMove)
            img.setImageResource(R.drawable.video_record_tips_img);
        else if (isShowLike)
            img.setImageResource(R.drawable.video_record_tips_like_img);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 is a page index. msgSelect switches to that page, msgResume calls stopPlayer on it,
        // and msgPause calls onPageSelected on it; the last two skip an out-of-range index and log
        // any exception.
        int position = msg.arg1;
        switch (msg.what) {
            case msgSelect: {
                switchFragment(position);
                break;
            }
            case msgResume: {
                try {
                    if (position >= 0 && position < fragments.size())
                        fragments.get(position).stopPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case msgPause: {
                try {
                    if (position >= 0 && position < fragments.size())
                        fragments.get(position).onPageSelected(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        // The Handler subclass in initClass ignores this return value.
        return false;
    }

    private void switchFragment(int position) {
        int count = fragments.size();
        // After the increment, position is the index of the next page. With 5 pages, choosing page
        // 4 gives 5, equal to count, so pageRequested is cleared and WORK or COLLECT lists request
        // pageIndex. Choosing page 2 gives 3, so page 3 prefetches its video address.
        position++;
        fragments.get(position - 1).handleResume();

        if (position == count) {
            pageRequested = false;
            if (listType == LIST_TYPE_WORK || listType == LIST_TYPE_COLLECT)
                requestVideos(pageIndex, pageSize, false);
        }

        if (position < count) {
            fragments.get(position).getVideoUrl();
        }
    }
}
