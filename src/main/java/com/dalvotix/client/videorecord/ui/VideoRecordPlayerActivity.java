/*
 * Plays a vertically swiped list of video-record pages, each page a VideoRecordPlayerFragment held
 * in one list that backs the pager adapter. It starts from a list passed in the intent or, if
 * there is none, loads one detail entry by id and turns it into the first page; more entries then
 * arrive page by page through VideoRecordInteractor.loadVideoList and come back in
 * onLogicCallback. New entries are filtered against those already held and then either appended,
 * or inserted at the front after a pull-to-refresh. Page changes go through a Handler that delays
 * playback and cancels older play requests. Audio focus, a wake lock and one-time onboarding tips
 * are tied to the activity lifecycle and to stored preferences.
 */
package com.dalvotix.client.videorecord.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.adapter.VideoRecordPagerAdapter;
import com.dalvotix.client.videorecord.detail.ErrorStateModule;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.widget.AVLoadingIndicatorView;
import com.dalvotix.client.videorecord.widget.MyVerticalViewPager;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * Acts as its own audio-focus listener and page-change listener; handleMessage is reached through
 * the anonymous Handler built in initClass, which forwards every message to it.
 */
public class VideoRecordPlayerActivity extends SingBaseCompatActivity implements AudioManager.OnAudioFocusChangeListener, Handler.Callback, ViewPager.OnPageChangeListener {
    public static final String SHAREDELEMENTNAME = "sharedElementNameVideoRecord";
    public static final String KEY_MVID = "key_mvid";
    public static final String KEY_COVERURL = "key_coverurl";
    public static final String KEY_LIST = "key_list";
    public static final String KEY_POSITION = "key_position";
    public static final String KEY_VIDEORECORDENTITY = "key_videoRecordEntity";
    /**
     * Playback offset handed only to the start page's fragment; readIntentData uses -1 when the
     * extra is absent, and the same -1 is passed to every other page.
     */
    public static final String KEY_SEEK_POSITION = "key_seek_position";
    /**
     * These three keys are stored preference flags, not intent extras; each reads as true until
     * its tip has been shown, then it is stored as false.
     */
    public static final String KEY_SHOW_MOVE = "key_show_move";
    public static final String KEY_SHOW_LIKE = "key_show_like";
    public static final String KEY_SHOW_START = "key_show_start";
    public static final String KEY_ISCOMMENT = "KEY_ISCOMMENT";
    private MyVerticalViewPager viewPager;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView loadingView;
    private ViewGroup titleLayout;
    private ViewGroup userLayout;
    private ViewGroup shareLayout;
    private FrescoDraweeView userIcon;
    private ImageView userVIcon;
    private TextView userNameTv;
    private TextView followTv;
    private ImageView collectionIv;
    private TextView collectionTv;
    private ImageView likeIv;
    private TextView likeTv;
    private ImageView shareIv;
    private LinearLayout commentLayout;
    private TextView commentTv;
    private FrescoDraweeView blurView;
    private ViewStub tipsViewStub;
    /**
     * Same list object handed to VideoRecordPagerAdapter, so a pager position indexes straight
     * into it; it must be changed only on the UI thread and followed by notifyDataSetChanged.
     */
    private ArrayList<VideoRecordPlayerFragment> fragments = new ArrayList<>();
    private VideoRecordPagerAdapter adapter;
    /**
     * Only used to fetch a single detail when the intent brings no list, and by the error module's
     * retry.
     */
    private int mvId = 0;
    /**
     * Next list page to request; starts at 1 and is raised by handleRecordList at most once per
     * load request.
     */
    private int page = 1;

    /**
     * Same value as the literal 20 that every loadPage call passes.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Stays null when no power service is returned, so onResume and onPause check it before
     * acquiring or releasing.
     */
    private PowerManager.WakeLock wakeLock;
    private ErrorStateModule errorStateModule;
    private String coverUrl;
    private int startPosition;
    private long seekPosition;
    private ArrayList<VideoRecordEntity> entities;
    // Where the next pull-to-refresh batch is inserted; -1 means at the front
    private int refreshInsertIndex;
    /**
     * Reset to false before each list request; the first non-empty result that follows sets it and
     * advances page, so a later result for the same request does not skip a page.
     */
    private boolean pageLoaded = false;
    private boolean isComment;
    private View tipsView;
    private boolean isFullScreen;
    /**
     * These message codes match the literal values 1 to 4 that handleMessage, onResume and
     * onPageChanged use.
     */
    private final int MSG_PLAY_PAGE = 1;
    private final int MSG_HIDE_START_TIPS = 2;
    private final int MSG_RESUME_PLAY = 3;
    private final int MSG_PAGE_CHANGED = 4;
    private Handler handler;
    /**
     * Page that was selected last; -1 until the first selection, so the first change reports no
     * swipe direction and notifies no previous page.
     */
    private int lastPosition = -1;

    @Override
    protected BaseLogic creatLogic() {
        // Every later cast of logic to VideoRecordInteractor depends on this method returning that
        // type.
        return loginOneKey();
    }

    protected VideoRecordInteractor loginOneKey() {
        return new VideoRecordInteractor(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {

        mvId = intent.getIntExtra(KEY_MVID, 0);
        coverUrl = intent.getStringExtra(KEY_COVERURL);
        startPosition = intent.getIntExtra(KEY_POSITION, 0);
        entities = intent.getParcelableArrayListExtra(KEY_LIST);
        seekPosition = intent.getLongExtra(KEY_SEEK_POSITION, -1);
        isComment = intent.getBooleanExtra(KEY_ISCOMMENT, false);
        VideoRecordEntity videoRecordEntity = (VideoRecordEntity) intent.getSerializableExtra(KEY_VIDEORECORDENTITY);
        // A single entity is used only when no list came with it; the list then holds just that
        // entity and startPosition is forced to 0, because any passed position would point past
        // its end.
        if (videoRecordEntity != null && (entities == null || entities.size() == 0)) {
            entities = new ArrayList<>();
            entities.add(videoRecordEntity);
            startPosition = 0;
        }
    }

    @Override
    protected void initClass() {
        // Forwards each message to the activity's handleMessage, so the message codes are handled
        // in one place.
        handler = new Handler() {
            public void handleMessage(Message message) {
                VideoRecordPlayerActivity.this.handleMessage(message);
            }
        };
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // The lock is only created here; onResume and onPause acquire and release it.
            this.wakeLock = powerManager.newWakeLock(6, "WakeLock");
        }

        // On retry the loading view returns and the detail for the id given by the module is
        // requested again; the reply comes back through onLogicCallback like the first request.
        this.errorStateModule = new ErrorStateModule(this, (VideoRecordInteractor) this.logic, mvId, 1, new ErrorStateModule.RetryListener() {
            public void onRetry(int id) {
                VideoRecordPlayerActivity.this.showLoading();
                ((VideoRecordInteractor) VideoRecordPlayerActivity.this.logic).loadVideoDetail(id, 1);
            }
        });
    }

    @Override
    protected void findViews() {
        this.viewPager = (MyVerticalViewPager) this.findViewById(R.id.dummyViewPager);
        this.swipeRefreshLayout = (VpSwipeRefreshLayout) this.findViewById(R.id.swipeRefreshLayout);
        this.loadingView = (AVLoadingIndicatorView) this.findViewById(R.id.loadView);
        this.shareLayout = (ViewGroup) this.findViewById(R.id.share_layout);
        this.userLayout = (ViewGroup) this.findViewById(R.id.userLayout);
        this.titleLayout = (ViewGroup) this.findViewById(R.id.titleLayout);
        this.userLayout = (RelativeLayout) this.findViewById(R.id.userLayout);
        this.userIcon = (FrescoDraweeView) this.findViewById(R.id.user_icon);
        this.userVIcon = (ImageView) this.findViewById(R.id.user_v);
        this.userNameTv = (TextView) this.findViewById(R.id.userName);
        this.followTv = (TextView) this.findViewById(R.id.followTv);
        this.collectionIv = (ImageView) this.findViewById(R.id.collectionIv);
        this.collectionTv = (TextView) this.findViewById(R.id.collectionTv);
        this.likeIv = (ImageView) this.findViewById(R.id.likeIv);
        this.likeTv = (TextView) this.findViewById(R.id.likeTv);
        this.shareIv = (ImageView) this.findViewById(R.id.shareIv);
        this.commentLayout = (LinearLayout) this.findViewById(R.id.commentLayout);
        this.commentTv = (TextView) this.findViewById(R.id.commentTv);
        this.blurView = (FrescoDraweeView) this.findViewById(R.id.blurView);
        this.tipsViewStub = (ViewStub) this.findViewById(R.id.tipsViewStub);
        // errorStateModule is created in initClass, so that method must have run before this one.
        this.errorStateModule.bindActivityViews(this);
    }


    @Override
    protected void initViews() {
        // Devices without a notch get a translucent bar over the title layout; on notched devices,
        // when StatusBarHelper reports a status bar, the window flags are changed directly and the
        // title is pushed down by the status bar height so it is not covered.
        if (!NotchUtils.hasNotch(this)) {
            StatusBarHelper.setTranslucentStatusBar(this, this.getWindow(), this.findViewById(R.id.titleLayout), null);
            if (Build.VERSION.SDK_INT >= 21) {
                this.getWindow().setStatusBarColor(Color.parseColor("#40000000"));
            }
        } else if (StatusBarHelper.isStatusBar()) {
            this.getWindow().clearFlags(67108864);
            this.getWindow().getDecorView().setFitsSystemWindows(false);
            if (Build.VERSION.SDK_INT >= 21) {
                this.getWindow().addFlags(-2147483648);
                this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.black));
            }
            StatusBarHelper.setMargins(this.findViewById(R.id.titleLayout), 0, this.getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        }

        // Blank texts and a placeholder avatar fill the page until data arrives; the tinted icons
        // share one colour.
        this.errorStateModule.setupAdapter();
        this.userIcon.setImageResId(R.drawable.umcsdk_mobile_logo);
        this.userNameTv.setText("");
        this.collectionTv.setText("");
        this.likeTv.setText("");
        this.commentTv.setText("");
        this.shareIv.setColorFilter(this.getResources().getColor(R.color.b_color_c4));
        this.collectionIv.setColorFilter(this.getResources().getColor(R.color.b_color_c4));
        this.likeIv.setColorFilter(this.getResources().getColor(R.color.b_color_c4));
        GradientDrawable background = (GradientDrawable) this.findViewById(R.id.record_start).getBackground();
        background.setColor(Color.parseColor("#1a000000"));
        background.setStroke(DisplayUtil.dip2px(this, 1.0F), this.getResources().getColor(R.color.b_color_t4));
        this.swipeRefreshLayout.setColorSchemeColors(new int[]{SkinManager.getInstance().getInteger(R.color.b_color_c8)});
        this.swipeRefreshLayout.setProgressViewEndTarget(false, 350);
        // Pull-to-refresh starts off; onPageScrollStateChanged and setFullScreen enable it only
        // while the first page is showing.
        this.swipeRefreshLayout.setEnabled(false);
        this.shareIv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        this.errorStateModule.bindListeners();
        this.findViewById(R.id.back_btn).setOnClickListener(new DebouncedClickListener() {
            public void onDebouncedClick(View view) {
                VideoRecordPlayerActivity.this.finish();
            }
        });
        // These views get a listener that does nothing, which makes them take the tap so it does
        // not reach the page underneath.
        this.shareIv.setOnClickListener(emptyClickListener);
        this.commentLayout.setOnClickListener(emptyClickListener);
        this.collectionIv.setOnClickListener(emptyClickListener);
        this.likeIv.setOnClickListener(emptyClickListener);
        this.userIcon.setOnClickListener(emptyClickListener);
        this.findViewById(R.id.record_start).setOnClickListener(emptyClickListener);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Without a network the spinner is stopped at once; otherwise paging is locked and
                // the next list page is requested as a refresh, with refreshInsertIndex at -1 so
                // the results go to the front.
                if (!ToolUtils.checkNetwork(VideoRecordPlayerActivity.this)) {
                    VideoRecordPlayerActivity.this.showToast(VideoRecordPlayerActivity.this.getString(R.string.err_no_net));
                    VideoRecordPlayerActivity.this.stopRefresh();
                } else {
                    UmsEventReporter.reportVideoDetailDropdown();
                    // Sliding stays off until stopRefresh runs, either here when the network check
                    // fails or when a refresh reply or an empty reply arrives.
                    VideoRecordPlayerActivity.this.viewPager.setSlide(false);
                    VideoRecordPlayerActivity.this.refreshInsertIndex = -1;
                    VideoRecordPlayerActivity.this.pageLoaded = false;
                    VideoRecordPlayerActivity.this.loadPage(VideoRecordPlayerActivity.this.page, 20, true);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.errorStateModule.resumeScroll();
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }

        // Playback resumes on the current page through a message; any resume request still queued
        // is removed first so only one runs.
        if (this.handler != null) {
            this.handler.removeMessages(3);
            Message message = this.handler.obtainMessage(3);
            message.arg1 = this.viewPager.getCurrentItem();
            this.handler.sendMessage(message);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.errorStateModule.pauseScroll();
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }

    }

    @Override
    protected void beginAction() {
        // With a list, one fragment is built for each entity and only the start entity gets the
        // seek offset and the comment flag; the adapter is set up at once and the next list page
        // is requested in the background.
        if (this.entities != null && !this.entities.isEmpty()) {
            for (int i = 0; i < this.entities.size(); ++i) {
                VideoRecordEntity entity = this.entities.get(i);
                // The first argument is the fragment count at that moment, which equals i here
                // because the list starts empty.
                VideoRecordPlayerFragment fragment = VideoRecordPlayerFragment.newInstance(this.fragments.size(), i == this.startPosition ? this.seekPosition : -1L, entity.getId(), entity.getCover_url(), entity.getScreen_type(), entity, null, i == this.startPosition && this.isComment);
                this.fragments.add(fragment);
            }

            this.showContent();
            this.loadPage(this.page, 20, false);
        } else {
            this.entities = new ArrayList<>();
            // Without a list, a small blurred cover fills the screen while the detail loads; the
            // page is built when the detail reply arrives with code 4 in onLogicCallback.
            if (!TextUtils.isEmpty(this.coverUrl)) {
                this.blurView.loadResizedImage(this.coverUrl, 100);
            }

            this.errorStateModule.setHint(coverUrl);
            this.showLoading();
            ((VideoRecordInteractor) this.logic).loadVideoDetail(mvId, 1);
        }

        // Focus is requested once per start; finish gives it up again.
        this.requestAudioFocus();
        this.showTips();
    }

    private void showStartTips() {
        // Shown only once: the flag is stored as false at once, and a message hides the hint after
        // 5000 ms.
        if (AppCommonPref.getInstance().getBoolean(KEY_SHOW_START, true)) {
            this.findViewById(R.id.record_start_Tips).setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(this.MSG_HIDE_START_TIPS, 5000L);
            AppCommonPref.getInstance().putBoolean(KEY_SHOW_START, false);
        }

    }

    public void hidePopupWindow() {
        // Hides the hint now by cancelling the delayed hide and sending the same message without
        // delay, so the hiding step stays in handleMessage.
        if (this.findViewById(R.id.record_start_Tips).getVisibility() == View.VISIBLE) {
            handler.removeMessages(this.MSG_HIDE_START_TIPS);
            handler.sendEmptyMessage(this.MSG_HIDE_START_TIPS);
        }

    }

    private void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.b();
    }

    private void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
        this.loadingView.a();
    }

    private void setupAdapter() {
        // Keeps three pages on each side of the current one alive, so nearby fragments are not
        // destroyed while swiping.
        this.viewPager.setOffscreenPageLimit(3);
        this.adapter = new VideoRecordPagerAdapter(this.getSupportFragmentManager(), this.fragments);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setCurrentItem(this.startPosition);
        // The current fragment is not attached yet, so readiness is polled instead of acting right
        // away.
        this.scheduleFragmentReady();
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        if (this.viewPager != null) {
            int currentItem = this.viewPager.getCurrentItem();
            // Mutes only the page now showing, after checking that the pager position is inside
            // the list.
            if (this.fragments.size() > 0 && currentItem < this.fragments.size()) {
                this.fragments.get(currentItem).setMuted(true);
            }
        }

    }

    @Override
    protected void onDestroy() {
        this.errorStateModule.release();
        super.onDestroy();
    }

    public void onLogicCallback(LogicResult result, int what) {
        switch (what) {
            // Result codes map to handlers: 99 and 23 deliver a list page, 100 and 24 mean no
            // data, 22 and 5 go to the error module, and 4 delivers the single detail.
            case 99:
            case 23:
                this.handleRecordList(result);
                break;
            case 100:
            case 24:
                KGLog.d(TAG, "没有数据：" + what);
                this.stopRefresh();
                break;
            case 22:
                this.hideLoading();
                this.errorStateModule.onLogicCallback(result, what);
                break;
            case 4:
                // Converts the detail into an entity so later list pages can be checked against
                // it, builds the first fragment with the intent's seek offset, shows it, then
                // requests the first list page.
                VideoRecordDetailEntity detail = (VideoRecordDetailEntity) result.getReturnObject();
                this.entities.add(detail.toVideoRecordEntity());
                VideoRecordPlayerFragment fragment = VideoRecordPlayerFragment.newInstance(this.fragments.size(), this.seekPosition, detail.getId(), detail.getCover_url(), detail.getScreen_type(), null, detail, false);
                this.fragments.add(fragment);
                this.showContent();
                this.pageLoaded = false;
                this.loadPage(this.page, 20, false);
                break;
            case 5:
                this.errorStateModule.onLogicCallback(result, what);
                this.hideLoading();
        }

    }

    private void loadPage(int page, int pageSize, boolean isRefresh) {
        ((VideoRecordInteractor) this.logic).loadVideoList(page, pageSize, isRefresh);
    }

    private void handleRecordList(LogicResult result) {
        ArrayList<VideoRecordEntity> list = (ArrayList) result.getReturnObject();
        // arg1 of 1 marks a reply to a pull-to-refresh request; that reply first ends the spinner
        // and unlocks sliding.
        boolean isRefresh = result.getArg1() == 1;
        if (isRefresh) {
            this.stopRefresh();
        }

        if (list != null && !list.isEmpty()) {
            // Keeps only entries not already held, compared with contains on entities; a page made
            // of known entries adds nothing and does not advance page.
            ArrayList<VideoRecordEntity> newEntities = this.removeDuplicate(list);
            if (newEntities != null && !newEntities.isEmpty()) {
                ArrayList<VideoRecordPlayerFragment> newFragments = new ArrayList<>();
                for (int i = 0; i < newEntities.size(); ++i) {
                    VideoRecordEntity entity = newEntities.get(i);
                    this.entities.add(entity);
                    // The index passed is the fragment count plus i, counted as if the new
                    // fragments were appended.
                    newFragments.add(VideoRecordPlayerFragment.newInstance(this.fragments.size() + i, -1L, entity.getId(), entity.getCover_url(), entity.getScreen_type(), entity, null, false));
                }

                if (isRefresh) {
                    // On a refresh the adapter is told how many fragments are coming before the
                    // list changes.
                    this.adapter.markFragmentsStale(newFragments.size());
                }

                if (isRefresh && this.fragments.size() > 0) {
                    // For example, if a refresh returns 3 new entries, they go in at positions 0
                    // to 2, refreshInsertIndex becomes 2, the pager jumps to position 0 and
                    // readiness is polled again; another refresh reply arriving before the next
                    // pull would then be inserted at position 2 and reset the index to -1.
                    if (this.refreshInsertIndex == -1) {
                        this.fragments.addAll(0, newFragments);
                        this.adapter.notifyDataSetChanged();
                        this.refreshInsertIndex = newFragments.size() - 1;
                        this.viewPager.setCurrentItem(0, false);
                        this.scheduleFragmentReady();
                    } else {
                        this.fragments.addAll(this.refreshInsertIndex, newFragments);
                        this.adapter.notifyDataSetChanged();
                        this.refreshInsertIndex = -1;
                    }
                } else {
                    // Replies that are not refreshes, and refreshes while the list is still empty,
                    // are appended after the existing pages.
                    this.fragments.addAll(newFragments);
                    this.adapter.notifyDataSetChanged();
                }

                // Advances page only for the first successful reply after pageLoaded was cleared.
                if (!this.pageLoaded) {
                    ++this.page;
                    this.pageLoaded = true;
                }
            } else {
                KGLog.d(TAG, "去重后没有新数据：" + isRefresh);
            }
        } else {
            KGLog.d(TAG, "接口没有返回新数据：" + isRefresh);
        }
    }

    /**
     * Polls every 200 ms until the fragment at the current pager position is attached, then clears
     * its cached task and reruns the settle handling so pull-to-refresh matches the current
     * position.
     */
    private void scheduleFragmentReady() {
        this.viewPager.postDelayed(new Runnable() {
            public void run() {
                VideoRecordPlayerFragment fragment = VideoRecordPlayerActivity.this.fragments.get(VideoRecordPlayerActivity.this.viewPager.getCurrentItem());
                if (!fragment.isAdded()) {
                    VideoRecordPlayerActivity.this.viewPager.postDelayed(this, 200L);
                } else {
                    fragment.removeCachedTask();
                    VideoRecordPlayerActivity.this.onPageScrollStateChanged(2);
                }

            }
        }, 200L);
    }

    /**
     * Returns a new list and leaves entities unchanged; matching uses VideoRecordEntity's equals
     * through contains, so each check scans all held entities.
     */
    public ArrayList<VideoRecordEntity> removeDuplicate(ArrayList<VideoRecordEntity> list) {
        ArrayList<VideoRecordEntity> result = new ArrayList<>();

        for (int i = 0; i < list.size(); ++i) {
            if (!this.entities.contains(list.get(i))) {
                result.add(list.get(i));
            }
        }

        return result;
    }

    private void showContent() {
        // Each call builds a new adapter over the same fragment list and jumps to startPosition,
        // and it is called once in each start path.
        this.setupAdapter();
        this.hideLoading();
        this.errorStateModule.hideErrorLayout();
        // The title, share and user bars are hidden once the pager is shown.
        this.titleLayout.setVisibility(View.GONE);
        this.shareLayout.setVisibility(View.GONE);
        this.userLayout.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.VISIBLE);
        this.swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(final int position) {
        // When showCheckIfNeeded returns true the page change is handled at once; otherwise the
        // callback takes over, continuing on onVerified and closing the activity on onDismissed.
        if (TeenyManager.getInstance().showCheckIfNeeded(this, new TeenyCheckDialog.CheckCallback() {
            public void onDismissed() {
                VideoRecordPlayerActivity.this.finish();
            }

            public void onVerified() {
                VideoRecordPlayerActivity.this.onPageChanged(position);
            }
        })) {
            this.onPageChanged(position);
        }

    }

    private void onPageChanged(int position) {
        // A higher position is reported as a slide and a lower one as a dropdown; nothing is
        // reported for the first selection.
        if (this.lastPosition >= 0 && position > this.lastPosition) {
            UmsEventReporter.reportVideoDetailSlippery();
        } else if (this.lastPosition >= 0 && position < this.lastPosition) {
            UmsEventReporter.reportVideoDetailDropdown();
        }

        // The previous page, not the new one, is sent as arg1 with message 4, so handleMessage
        // calls onPageSelected on the fragment being left; any older such message is dropped
        // first.
        this.handler.removeMessages(4);
        Handler messageHandler = this.handler;
        messageHandler.sendMessage(messageHandler.obtainMessage(4, this.lastPosition, 0));
        this.lastPosition = position;
        // Playback waits 300 ms and removes any earlier play request, so during fast swiping only
        // the page where the user stops is played.
        this.handler.removeMessages(1);
        Message message = this.handler.obtainMessage(1);
        message.arg1 = position;
        this.handler.sendMessageDelayed(message, 300L);
    }

    public void finish() {
        // Audio focus is released before finishing, and all queued messages and callbacks are
        // removed afterwards so no delayed play or tip step runs on a finishing activity.
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
        super.finish();
        this.handler.removeCallbacksAndMessages(null);
    }

    public void stopRefresh() {
        // Undoes the slide lock set when a refresh starts; it runs on success, on empty replies
        // and when the network check fails.
        this.viewPager.setSlide(true);
        this.swipeRefreshLayout.setRefreshing(false);
    }

    public void onPageScrollStateChanged(int state) {
        // Only state 2 is handled; there, pull-to-refresh is on only at position 0 so a downward
        // drag on other pages moves the pager instead.
        if (state == 2) {
            if (this.viewPager.getCurrentItem() == 0) {
                this.swipeRefreshLayout.setEnabled(true);
            } else if (this.swipeRefreshLayout.isEnabled()) {
                this.swipeRefreshLayout.setEnabled(false);
            }
        }

    }

    protected boolean setNeedObserver() {
        return true;
    }

    protected boolean setIsFragment() {
        return true;
    }

    protected int createContetntView() {
        return R.layout.activity_video_record;
    }

    /**
     * Full screen locks both paging and refresh; leaving it restores paging and enables refresh
     * only on the first page, matching onPageScrollStateChanged.
     */
    public void setFullScreen(boolean fullScreen) {
        this.isFullScreen = fullScreen;
        if (fullScreen) {
            this.viewPager.setSlide(false);
            this.swipeRefreshLayout.setEnabled(false);
        } else {
            this.viewPager.setSlide(true);
            if (this.viewPager.getCurrentItem() == 0) {
                this.swipeRefreshLayout.setEnabled(true);
            } else {
                this.swipeRefreshLayout.setEnabled(false);
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For key code 4 the event is always consumed: in full screen it pauses the current
        // fragment and the activity stays open; otherwise the activity finishes.
        if (keyCode == 4) {
            if (this.isFullScreen) {
                VideoRecordPlayerFragment fragment = this.fragments.get(this.viewPager.getCurrentItem());
                fragment.pausePlayback();
            } else {
                this.finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // For focus changes -1 and -2 the current page is paused as if the user had paused it;
            // other changes do nothing, so regaining focus does not resume playback.
            case -2:
            case -1:
                if (this.fragments != null && this.fragments.size() > 0) {
                    int currentItem = this.viewPager.getCurrentItem();
                    if (currentItem < this.fragments.size()) {
                        VideoRecordPlayerFragment fragment = this.fragments.get(currentItem);
                        fragment.onPausedByUser();
                    }
                }
                break;
        }
    }

    public void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Requested with stream 3 and gain mode 2, with this activity as the listener.
        audioManager.requestAudioFocus(this, 3, 2);
    }

    public void showTips() {
        boolean showMove = AppCommonPref.getInstance().getBoolean(KEY_SHOW_MOVE, true);
        boolean showLike = AppCommonPref.getInstance().getBoolean(KEY_SHOW_LIKE, true);
        // The overlay is inflated when the move tip is pending, or when only the like tip is
        // pending and the overlay was never inflated; in every other case the start hint is tried
        // instead, and it shows only if its own flag is still set.
        if (!showMove && (!showLike || this.tipsView != null)) {
            this.showStartTips();
        } else {
            this.tipsView = this.tipsViewStub.inflate();
            ImageView tipsImage = (ImageView) this.tipsView.findViewById(R.id.video_record_tips_img);
            // Paging stays locked while the overlay is up; the second tap in tipsClickListener
            // unlocks it.
            this.viewPager.setSlide(false);
            this.tipsView.setOnClickListener(this.tipsClickListener);
            this.tipsView.findViewById(R.id.video_record_tips_img).setVisibility(View.VISIBLE);
            if (showMove) {
                tipsImage.setImageResource(R.drawable.video_record_tips_img);
            } else if (showLike) {
                tipsImage.setImageResource(R.drawable.video_record_tips_like_img);
            }
        }

    }

    public boolean handleMessage(Message message) {
        // arg1 carries a page index for codes 1, 3 and 4; code 2 ignores it.
        int index = message.arg1;
        switch (message.what) {
            case 1:
                this.playPage(index);
                break;
            case 2:
                this.findViewById(R.id.record_start_Tips).setVisibility(View.GONE);
                break;
            case 3:
                try {
                    // Index checks and caught exceptions keep a late message for a page that no
                    // longer exists from crashing; failures are only printed.
                    if (index >= 0 && index < this.fragments.size()) {
                        this.fragments.get(index).checkNetworkAndPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (index >= 0 && index < this.fragments.size()) {
                        this.fragments.get(index).onPageSelected(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        // Returning false has no effect on dispatch, because the anonymous Handler calls this
        // method from handleMessage, not as its callback.
        return false;
    }

    private void playPage(int position) {
        // More pages are requested when the next page is the last or lies past the end: with 10
        // fragments, position 8 or 9 triggers a load, position 7 does not and only precaches page
        // 8, and position 9 has no next page to precache.
        int next = position + 1;
        int size = this.fragments.size();
        this.fragments.get(position).removeCachedTask();
        if (next == size || next == size - 1) {
            this.pageLoaded = false;
            this.loadPage(this.page, 20, false);
        }

        if (next < size) {
            this.fragments.get(next).precache();
        }

    }

    /**
     * Shared by every control whose action is not wired up, so a tap is consumed and nothing else
     * happens.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        }
    };
    /**
     * The first tap clears the move flag and swaps in the like image; the second clears the like
     * flag, unlocks paging, hides the overlay and tries the start hint, so each tip is shown once
     * across launches.
     */
    private DebouncedClickListener tipsClickListener = new DebouncedClickListener() {
        public void onDebouncedClick(View view) {
            ImageView tipsImage = (ImageView) VideoRecordPlayerActivity.this.tipsView.findViewById(R.id.video_record_tips_img);
            boolean showMove = AppCommonPref.getInstance().getBoolean(KEY_SHOW_MOVE, true);
            boolean showLike = AppCommonPref.getInstance().getBoolean(KEY_SHOW_LIKE, true);
            if (showMove) {
                AppCommonPref.getInstance().putBoolean(KEY_SHOW_MOVE, false);
                tipsImage.setImageResource(R.drawable.video_record_tips_like_img);
            } else if (showLike) {
                AppCommonPref.getInstance().putBoolean(KEY_SHOW_LIKE, false);
                VideoRecordPlayerActivity.this.viewPager.setSlide(true);
                VideoRecordPlayerActivity.this.tipsView.setVisibility(View.GONE);
                VideoRecordPlayerActivity.this.showStartTips();
            }

        }
    };
}
