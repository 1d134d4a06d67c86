package com.dalvotix.client.myhome.visitor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.arranger.event.ArrangerEvent2;
import com.dalvotix.client.certify.b.CertifyEvent;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.find.FriendsRelationship.event.TagHolder;
import com.dalvotix.client.find.release.event.DynamicItem;
import com.dalvotix.client.inducted.event.InductedEvent;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.live_audio.widget.present.htmlimage.DisplayValues;
import com.dalvotix.client.localmusic.LocalMusicActivity2;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.config.LoginResult;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.loader.SongCollectionLoader;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.myhome.entity.MyMsgEvent;
import com.dalvotix.client.myhome.entity.MyTabEvent;
import com.dalvotix.client.myhome.entity.PayEvent;
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.message.list.NotifyStatusLoader;
import com.dalvotix.client.myhome.visitor.giftwall.ExamineReportChecker;
import com.dalvotix.client.myhome.visitor.stats.VisitorProfileStats;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.polling.PollData;
import com.dalvotix.client.polling.PollPrefs;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.push.entity.CollectionEvent;
import com.dalvotix.client.push.entity.FansIncreateEvent;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.push.event.PushEvent;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.song2.SongJsonUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class MyHomeFragment extends SingBaseSupportFragment {

    protected PullRefreshLoadRecyclerViewFor5sing mRefreshRecycler;

    protected RelativeLayout mFindFrontLayout;

    protected TextView mNoDataText;
    protected ViewFlipper mErrorFlipper;
    protected TextView mNetErrorText;

    protected RelativeLayout mNoWifiLayout;
    protected View mNoLoginView;
    protected Button mLoginButton;
    protected Button mRegButton;

    private LinearLayout mLoadingRoot;
    private RelativeLayout mUbgLayout;
    private ImageView mSetIcon;
    private FrescoDraweeView mUbgImage;

    private int mUserId;

    private int mNotifyCount;

    private float mMinHeaderTranslation = 0.0F;
    private int mHeaderOffest;
    private int mHeaderHeight;

    private PorterDuffColorFilter pdcf;
    private PorterDuffColorFilter bluePdcf;

    private SongCollectionLoader mLoadTask;
    private MyHomeAdapter mAdapter;
    private NotifyStatusLoader mMessageLoader;
    private UserCacheDb mUserCache;

    private CallBackMode mCallBackMode;

    private final int mDefaultType = 1;

    public final String mLogTag = getClass().getName();

    @Override
    protected BaseLogic createLogic() {
        return createVisitorPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes from XML are not applied.
        return inflater.inflate(R.layout.fragmet_myhomes, null);
    }

    protected boolean isPullEnabled() {
        return true;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected ExamineReportChecker createVisitorPresenter() {
        return new ExamineReportChecker(mLogTag, MyHomeFragment.this);
    }

    @Override
    protected void handleArguments(Bundle args) {

    }

    @Override
    protected void initState2() {
        pdcf = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4), PorterDuff.Mode.SRC_ATOP);
        bluePdcf = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
        // 44dp is the starting header offset. The global-layout listener in setupAdapter replaces
        // it with the real header height once that is at least as large.
        mMinHeaderTranslation = ToolUtils.dip2px(getActivity(), 44);
        mHeaderOffest = (int) mMinHeaderTranslation;
        mHeaderHeight = ToolUtils.dip2px(getActivity(), 229);
        mUserId = UserApi.getUserId();
        mUserCache = new UserCacheDb(getActivity(), "client_user_cache8");
    }

    @Override
    protected void initViews(View findViewById) {
        mRefreshRecycler = findViewById.findViewById(R.id.ptr_recycle_parent);
        mLoadingRoot = findViewById.findViewById(R.id.loading_root_cc);

        mFindFrontLayout = findViewById.findViewById(R.id.rl_find_front);

        mNoDataText = findViewById.findViewById(R.id.no_data_tv);
        mErrorFlipper = findViewById.findViewById(R.id.data_error);
        mNetErrorText = findViewById.findViewById(R.id.net_error_tv);

        mNoWifiLayout = findViewById.findViewById(R.id.no_wifi);

        mNoLoginView = findViewById.findViewById(R.id.no_login_view);
        mLoginButton = findViewById.findViewById(R.id.btu_login);
        mRegButton = findViewById.findViewById(R.id.btu_res);

        mUbgLayout = findViewById.findViewById(R.id.ubgFrescoLayout);
        mUbgImage = findViewById.findViewById(R.id.ubgFresco);
        mSetIcon = findViewById.findViewById(R.id.set_iv);
        titleView = findViewById.findViewById(R.id.client_layer_title_text);
    }

    @Override
    protected void onPostCreateHook() {
        titleView.setText("我的");
        titleView.setAlpha(0f);
        // No load-more view is set, and the onLoadMore callback below does nothing.
        mRefreshRecycler.setLoadMoreView(null);
        mRefreshRecycler.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initListeners() {
        mRefreshRecycler.setOverScrollChangeListener(new com.linfaxin.recyclerview.overscroll.OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int offset) {
                ViewGroup.LayoutParams lp = mUbgLayout.getLayoutParams();
                KGLog.d(mLogTag, "overSet:" + offset);
                // A positive over-scroll stretches the background and zero restores it. Example:
                // 229dp is 687px at density 3, so an offset of 30 gives 717px.
                if (offset >= 0) {
                    lp.height = mHeaderHeight + offset;
                    mUbgLayout.setLayoutParams(lp);
                }
            }
        });

        mRefreshRecycler.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                float recyclerScroll = recyclerView.computeVerticalScrollOffset();
                // At more than 40px of scroll the title becomes fully opaque and the settings icon
                // switches to the blue filter. At 40px or less both revert. There is no gradual
                // fade between the two states.
                if (recyclerScroll > 40) {
                    titleView.setAlpha(1);
                    mSetIcon.setColorFilter(bluePdcf);
                } else {
                    titleView.setAlpha(0);
                    mSetIcon.setColorFilter(pdcf);
                }
            }
        });
        mSetIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                VisitorProfileStats.clickAbout();
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });

        mNoLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        mRegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegActivity.class);
                startActivity(intent);
            }
        });

        mRefreshRecycler.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, RefreshView refreshView) {
                refreshData();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerViewFor5sing, LoadMoreView loadMoreView) {

            }
        });
    }

    private void refreshData() {
        // When logged out, a pull only returns the refresh header to its normal state and nothing
        // is loaded.
        if (!MyApplication.getInstance().isLogin) {
            if (mRefreshRecycler.getRefreshView() != null) {
                mRefreshRecycler.getRefreshView().setState(RefreshView.a_2.NORMAL);
            }
        } else {
            fetchUserInfo();
            // These counts come from local stores and are refreshed alongside the server request.
            mAdapter.setDownloadCount(SongJsonUtils.getDownloadCount());
            mAdapter.setLocalMusicCount(KGDBMusicOperation.queryLocalSongCount(getActivity()));
            mAdapter.setCollectCount(CollectionManager.getInstance().getCollectionCount(MyApplication.getContext()));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initAdapter() {
        mAdapter = new MyHomeAdapter(getActivity(), this, null);
        mRefreshRecycler.getRecyclerView().setAdapter(mAdapter);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRefreshRecycler.getRecyclerView().getLayoutManager();
                int idx = layoutManager.findFirstVisibleItemPosition();
                // Only when item 0 is the first visible one is getChildAt(0) the header row whose
                // height positions the error flipper.
                if (idx == 0) {
                    final View firstChild = layoutManager.getChildAt(0);
                    firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The header height only grows. A smaller reading, such as 0 before
                            // the first child is laid out, is dropped and the listener stays for
                            // the next pass. A reading equal to or larger than the old one is
                            // applied and the listener is removed. Example: the start value is
                            // 44dp, which is 132px at density 3. If the child then measures 600px,
                            // the error flipper's top margin becomes 600px.
                            int oldHeight = mHeaderOffest;
                            mHeaderOffest = firstChild.getHeight();
                            if (mHeaderOffest >= oldHeight) {
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mErrorFlipper.getLayoutParams();
                                lp.topMargin = mHeaderOffest;
                                mErrorFlipper.setLayoutParams(lp);
                                firstChild.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mHeaderOffest = oldHeight;
                            }
                        }
                    });
                }
            }
        });
    }

    private int mLocalMsgCount;
    private int mPushCount;
    private int mFansCount;

    @Override
    protected void loadData() {

        reloadAll();

        this.registerReceivers();

        mAdapter.setLocalMusicCount(KGDBMusicOperation.queryLocalSongCount(getActivity()));

        // The tip flag defaults to true until the tip is dismissed and false is saved. While it is
        // set and the user is logged in, item clicks are disabled until the tip flow re-enables
        // them.
        this.mTipsShown = PreferenceHelper.getBoolean(getContext(), "tips_6970", true);
        if (mTipsShown && MyApplication.getInstance().isLogin) {
            mRefreshRecycler.setClickEnabled(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        this.onPageShown();

        KGLog.d(mLogTag, "onResume");
        // onLoginSuccess has already run reloadAll, so the first resume after a login skips the
        // 200 ms delayed refresh. The flag is cleared on any resume while logged in, so later
        // resumes refresh again.
        if (MyApplication.getInstance().isLogin && !mLoginJustSucceeded) {
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
        if (MyApplication.getInstance().isLogin) {
            mLoginJustSucceeded = false;
        } else {
            // mPendingLoginRedirect is set in toLogin. Resuming while still logged out reports
            // stats type 2, and onLoginSuccess reports type 1. Either path clears the flag, so
            // each redirect is counted once.
            if (mPendingLoginRedirect) {
                VisitorProfileStats.clickTypeInt(2);
                mPendingLoginRedirect = false;
            }
        }
    }

    public ExamineReportChecker getPresenter() {
        return (ExamineReportChecker) logic;
    }

    @Override
    public void onLogicCallback(final LogicResult result, int requestType) {
        // Results can arrive after the host activity is gone or finishing. In that case they are
        // dropped so no views are touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (requestType) {
            case 10:
                mAdapter.showSignCalendar();
                // Only a CallBackMode result replaces the stored mode. Any other object keeps the
                // previous one, but the calendar is shown either way.
                if (result.getReturnObject() instanceof CallBackMode) {
                    mCallBackMode = ((CallBackMode) result.getReturnObject());
                    mAdapter.setCallBackMode(mCallBackMode);
                }
                break;
            case 11:
            case 10062:
            case 10063:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                mAdapter.dismissLoadingIfShowing();
                break;
            case 13:
                RecommendCarEntity dataEntity = ((RecommendCarEntity) result.getReturnObject());
                // A null entity resets the message count to 0 rather than keeping the old value.
                if (dataEntity != null)
                    mAdapter.setMsgCount(dataEntity.getNumber());
                else mAdapter.setMsgCount(0);
                break;
            case 14:
                mAdapter.setMsgCount(0);
                break;
            case 10054:
                if (result.getReturnObject() instanceof String) {
                    String str = (String) result.getReturnObject();
                    mAdapter.setSignData(str, 10054);
                }
                break;
            case 10061:
                if (result.getReturnObject() instanceof String) {
                    String str = (String) result.getReturnObject();
                    mAdapter.setSignData(str, 10061);
                    ToolUtils.showToast(getActivity(), result.getMessage());
                } else {
                    // A non-String result is passed on as its number in text form under status
                    // type 10066, not 10061. In both branches the sign status is queried again
                    // afterwards.
                    int status = (Integer) result.getReturnObject();
                    mAdapter.setSignData(String.valueOf(status), 10066);
                }
                //checkSignStatus复查申请
                getPresenter().loadCallBack(UserApi.getLoginSign(MyApplication.getContext()));
                break;
            case 33000:
            case 33001:
            case 33003:
                if (mRefreshRecycler.getRefreshView() != null) {
                    mRefreshRecycler.getRefreshView().setState(RefreshView.a_2.NORMAL);
                }
                String msg = result.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    ToolUtils.showToast(getActivity(), msg);
                }
                // On these failure types the page falls back to the user cached under the saved
                // user id. If nothing is cached, the adapter keeps what it already shows. The
                // loading view is hidden in both cases.
                User cachedUser = mUserCache.getUser(String.valueOf(UserApi.getUserId()));
                if (cachedUser != null) {
                    bindUser(cachedUser);
                }
                mLoadingRoot.setVisibility(View.GONE);
                break;
            case 100001:
                Logger.debug("登录计时", "获取信息成功:" + System.currentTimeMillis());
                if (mRefreshRecycler.getRefreshView() != null) {
                    mRefreshRecycler.getRefreshView().setState(RefreshView.a_2.NORMAL);
                }
                if (result.getReturnObject() instanceof User) {
                    User user = (User) result.getReturnObject();
                    // The user is saved before binding, so a later failed load can still fall back
                    // to this data through the cache.
                    mUserCache.saveUser(user);
                    bindUser(user);
                }
                mLoadingRoot.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private void bindUser(User user) {
        // The adapter's sign-days slot is fed the total fan count here, the same as in the
        // FansIncreateEvent handler.
        mAdapter.setFollowerCount(user.getTotalFans());
        mAdapter.setPushCount(user.getCC());
        mAdapter.bindUser(user);
        loadBackground(user);
        Logger.debug("登录计时", "更新页面设置完毕:" + System.currentTimeMillis());
        showMusicianTips(user);
    }

    /**
     * When logged in, the loading view is left visible until a user-info result (100001, or
     * 33000/33001/33003) hides it.
     */
    private void updateLoginState() {
        if (!MyApplication.getInstance().isLogin) {
            mLoadingRoot.setVisibility(View.GONE);
        }
        mNoLoginView.setVisibility(View.GONE);
        showHeaderViews();
    }

    /**
     * The order matters. mUserId is re-read first because refreshData → fetchUserInfo sends it,
     * and counts are zeroed before the refresh so the previous account's values never stay on
     * screen.
     */
    private void reloadAll() {
        mUserId = UserApi.getUserId();
        resetCounts();
        updateLoginState();
        refreshData();
    }

    /**
     * Every counter is zeroed and the user is cleared. A single notifyDataSetChanged at the end
     * redraws them all together.
     */
    private void resetCounts() {

        mAdapter.setLocalMusicCount(0L);
        mAdapter.setFansCount(0L);
        mAdapter.setFollowerCount(0L);
        mAdapter.setMedalBadgeCount(0);
        mAdapter.setMsgCount(0);
        mAdapter.setNewsCount(0);
        mAdapter.setMusicianBadge(false);

        mAdapter.setWorkCount(0L);
        mAdapter.bindUser((User) null);
        mAdapter.notifyDataSetChanged();
    }

    public void onLogout() {
        mLoginJustSucceeded = false;
        resetCounts();
        // Every stored push entry is marked read and saved back, so countUnreadPush returns 0
        // after logout. A missing store or an empty list is left untouched.
        if (MyApplication.getMyApplication().getObjectJOFU() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<MusicianWorkPushEntity> list = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setRead(true);
                }
                MyApplication.getMyApplication().getObjectJOFU().saveObject(list);
            }
        }
        updateLoginState();
        mLocalMsgCount = 0;
        mPushCount = 0;
        // The badge is recomputed with 0 pushes. Local and push counts were zeroed just above, but
        // mNotifyCount, mFansCount and the polling default count still take part.
        updateTabBadge(0);
    }

    private boolean mLoginJustSucceeded = false;
    private boolean mPendingLoginRedirect = false;

    @Override
    public void onLoginSuccess() {
        // Item clicks stay disabled while the musician tip may still be shown. showMusicianTips
        // turns them back on.
        if (mTipsShown && MyApplication.getInstance().isLogin) {
            mRefreshRecycler.setClickEnabled(false);
        }
        mLoginJustSucceeded = true;
        KGLog.d(mLogTag, "OnLoginSuccess");
        // The push count is taken before reloadAll, so the first poll result adds it to the local
        // message count.
        mPushCount = countUnreadPush();
        reloadAll();
        // The collection loader is created once and reused on every later login.
        if (mLoadTask == null) {
            mLoadTask = new SongCollectionLoader(mLogTag, mLogicCallback);
        }
        mLoadTask.refresh();//获取我的资料库的收藏数
        mRefreshRecycler.getRecyclerView().smoothScrollToPosition(0);
        if (mPendingLoginRedirect) {
            VisitorProfileStats.clickTypeInt(1);
            mPendingLoginRedirect = false;
        }
    }


    private void registerReceivers() {
        // Registered from loadData and unregistered in onDestroy, using the same receiver
        // instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvotix.client.new_msg");
        filter.addAction("com.dalvotix.client.unread");
        filter.addAction("com.dalvotix.client.up_success");
        filter.addAction("com.dalvotix.client.connectivity");
        getActivity().registerReceiver(mConnectionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mConnectionReceiver);
    }

    /**
     * Any positive count among the five sources posts PushEvent(4), otherwise MyTabEvent. Push
     * count comes in as a parameter, and the others are read from fields and PollingService.
     */
    private void updateTabBadge(int pushCount) {
        int all = PollingService.getDefaultCount(getContext());
        PollPrefs.getFirstFansGrade(getContext());
        if (mLocalMsgCount > 0 || pushCount > 0 || mNotifyCount > 0 || all > 0 || mFansCount > 0) {
            // The PushEvent handler below ignores type 4, so this post does not make the fragment
            // recount itself.
            EventBus.getDefault().post(new PushEvent(4));
        } else {
            EventBus.getDefault().post(new MyTabEvent());
        }
    }

    /**
     * With no activity attached, the call retries every 1000 ms with no limit. When attached, it
     * loads only if logged in and the login sign is not empty.
     */
    public void fetchUserInfo() {
        Logger.debug("登录计时", "MyHomeFragment:getUserInfo:" + System.currentTimeMillis());
        if (getActivity() == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo();
                }
            }, 1000);
        } else {
            if (MyApplication.getMyApplication().isLogin) {
                String sign = UserApi.getLoginSign(getActivity());
                if (!TextUtils.isEmpty(sign)) {
                    getPresenter().loadUserInfo(mUserId);
                    getPresenter().loadWorkCount();
                    getPresenter().loadStringData(sign);

                    // The polling loader is created lazily and shared with the handler's message
                    // 1, so both use mMessageCallback.
                    if (mMessageLoader == null) {
                        mMessageLoader = new NotifyStatusLoader(mLogTag, mMessageCallback);

                    }
                    mMessageLoader.pollUpdates(sign);

                }
            }
        }
    }

    BaseLogic.LogicCallback mLogicCallback = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(LogicResult result, int requestType) {
            switch (requestType) {
                // The collection count is the number of ids in the returned list.
                case 32500:
                    ArrayList mIds = (ArrayList) result.getReturnObject();
                    mAdapter.setCollectCount(mIds.size());
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    BaseLogic.LogicCallback mMessageCallback = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(final LogicResult result, int requestType) {
            switch (requestType) {
                case 8:
                    // The poll result is applied 400 ms later on the main-looper handler, so the
                    // view updates run on the UI thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPushCount = countUnreadPush();
                            PollData pi = (PollData) result.getReturnObject();
                            // Nine poll fields add up to the local message count. Example: 2
                            // messages and 1 @-mention with everything else 0 gives 3. With 2
                            // unread pushes, updateNews then shows 5.
                            mLocalMsgCount = pi.getMessage() + pi.getSiteMsg() + pi.getSysMsg() + pi.getNotice() + pi.getNoReadWebMsg() + pi.getAts() + pi.getReply() + pi.getBlock() + pi.getBlockManager();
                            int notifyCount = pi.getUnreadFollow() + pi.getUnreadComment() + pi.getTopicCount();

                            mNotifyCount = notifyCount;
                            // The musician badge is shown only for a positive sum of follow,
                            // comment and topic counts. That sum is also kept in mNotifyCount for
                            // the tab badge.
                            if (notifyCount > 0) {
                                mAdapter.setMusicianBadge(true);
                            } else {
                                mAdapter.setMusicianBadge(false);
                            }
                            mFansCount = pi.getMusicianBeanDraw();
                            mAdapter.setMusicianNewsCount(mFansCount);
                            mAdapter.setNewsCount(mLocalMsgCount + mPushCount);
                            updateTabBadge(mPushCount);
                        }
                    }, 400);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, so delayed work posted from callbacks always runs on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 re-reads download, collection, activity and push counts from local
                // stores, updates the tab badge, and then polls the server if a login sign exists.
                case 1:
                    mAdapter.setDownloadCount(SongJsonUtils.getDownloadCount());
                    mAdapter.setCollectCount(CollectionManager.getInstance().getCollectionCount(MyApplication.getContext()));
                    mNotifyCount = PollPrefs.getActivityCount(getActivity());

                    if (mNotifyCount > 0) {
                        mAdapter.setMusicianBadge(true);
                    } else {
                        mAdapter.setMusicianBadge(false);
                    }
                    mPushCount = countUnreadPush();
                    updateTabBadge(mPushCount);
                    String sign = UserApi.getLoginSign(getActivity());
                    if (!TextUtils.isEmpty(sign)) {
                        if (mMessageLoader == null) {
                            mMessageLoader = new NotifyStatusLoader(mLogTag, mMessageCallback);
                        }
                        mMessageLoader.pollUpdates(sign);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // new_msg and unread are handled the same way. Both re-read the stored message total
            // and recombine it with the cached push count.
            if (action != null && action.equals("com.dalvotix.client.new_msg") && mAdapter != null) {
                mLocalMsgCount = PollPrefs.getMessageTotal(getActivity());
                mAdapter.setNewsCount(mLocalMsgCount + mPushCount);
                updateTabBadge(mPushCount);
            }
            if (action != null && action.equals("com.dalvotix.client.unread") && mAdapter != null) {
                mLocalMsgCount = PollPrefs.getMessageTotal(getActivity());
                mAdapter.setNewsCount(mLocalMsgCount + mPushCount);
                updateTabBadge(mPushCount);
            }

            if (action != null && action.equals("com.dalvotix.client.up_success")) {
                UserSign us = ToolUtils.loadObjectFromFile(getActivity(), "signsx.data");
                // The profile broadcast is applied only if the file holds a user and the adapter
                // exists.
                if (us != null && us.getUser() != null && mAdapter != null) {
                    mAdapter.bindUser(us.getUser());
                    loadBackground(us.getUser());
                }
            }
            if (intent.getAction().equals("com.dalvotix.client.connectivity")) {
            }
        }
    };

    private void loadBackground(User user) {
        mUbgImage.setCustomImgUrl(user.getUBG());
    }

    public void onEventMainThread(LocalMusicActivity2 msg) {
        if (mAdapter != null) {
            mAdapter.setLocalMusicCount(KGDBMusicOperation.queryLocalSongCount(getActivity()));
            mAdapter.notifyDataSetChanged();
        }

    }

    public void onEventMainThread(DynamicItem d) {
        switch (d.position) {
            case 4:
                getPresenter().loadWorkCount();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(FansIncreateEvent e) {

        if (e != null) {

            long fans = e.fans;
            long totalFans = e.totalFans;

            mAdapter.setFansCount(fans);
            // A zero or negative total leaves the previous value in place. The musician center
            // count is cleared on every fans event.
            if (totalFans > 0) mAdapter.setFollowerCount(totalFans);
            mAdapter.setMusicianNewsCount(0);
        }
    }

    public void onEventMainThread(CollectionEvent e) {
        mAdapter.setCollectCount(CollectionManager.getInstance().getCollectedCount(MyApplication.getContext()));
    }

    public void onEventMainThread(ArrangerEvent2 event) {
        if (mAdapter != null) mAdapter.setCollectCount(event.count);
    }

    public void onEventMainThread(PayEvent event) {
        if (MyApplication.getMyApplication().isLogin) {
            if (!TextUtils.isEmpty(UserApi.getLoginSign(getActivity()))) {
                getPresenter().loadUserInfo(mUserId);
            }
        }
    }

    public void onEventMainThread(MyMsgEvent event) {
        if (event != null) {
            mLocalMsgCount = 0;
            mPushCount = 0;
            mAdapter.setNewsCount(0);
            mAdapter.notifyDataSetChanged();
            updateTabBadge(mPushCount);
        }

    }

    public void onEventMainThread(TagHolder event) {
        switch (event.value) {
            case 4:
                getPresenter().loadStringData(UserApi.getLoginSign(MyApplication.getContext()));
                break;
            default:
                break;
        }

    }

    public void onEventMainThread(PushEvent event) {
        // Type 1 recounts only pushes and keeps the last local message count. Types 2 and 3
        // re-read both.
        switch (event.type) {
            case 1:
                mPushCount = 0;
                mPushCount = countUnreadPush();
                mAdapter.setNewsCount(mLocalMsgCount + mPushCount);
                updateTabBadge(mPushCount);
                break;
            case 2:
                refreshCounts();
                break;
            case 3:
                refreshCounts();
                break;
            default:
                break;
        }
    }

    /**
     * The news count and tab badge both use local messages plus unread pushes, with each read
     * fresh here.
     */
    /** Refreshes the tab's content: the user's info and counts. */
    public void refreshContent() {
        fetchUserInfo();
    }

    public void refreshCounts() {
        mPushCount = countUnreadPush();
        mLocalMsgCount = PollPrefs.getMessageTotal(getActivity());
        mAdapter.setNewsCount(mLocalMsgCount + mPushCount);
        updateTabBadge(mPushCount);
    }

    /**
     * Returns 0 when there is no store, a null list or an empty list. Otherwise it counts entries
     * not marked read.
     */
    public int countUnreadPush() {
        int count = 0;
        if (MyApplication.getMyApplication().getObjectJOFU() != null) {
            @SuppressWarnings("unchecked")
            ArrayList<MusicianWorkPushEntity> list = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isRead()) {
                        count += 1;
                    }
                }
            }
        }
        return count;
    }


    @Override
    public void onVisibleChange(boolean isVisible) {

    }

    private void onPageShown() {

    }

    private boolean mFirstLoad = true;

    private void showHeaderViews() {
        titleView.setVisibility(View.VISIBLE);
        mSetIcon.setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(CertifyEvent e) {
        if (MyApplication.getMyApplication().isLogin) {
            if (!TextUtils.isEmpty(UserApi.getLoginSign(getActivity()))) {
                getPresenter().loadUserInfo(mUserId);
            }
        }
    }


    public void onEventMainThread(LoginResult event) {
        // Only code 1 passes this test. The redraw is delayed 500 ms.
        if (event.code != 2 && event.code != 3 && event.code == 1) {
            mRefreshRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    public void onEventMainThread(InductedEvent event) {
        switch (event.getType()) {
            case 5:
                if (MyApplication.getMyApplication().isLogin) {
                    if (!TextUtils.isEmpty(UserApi.getLoginSign(getActivity()))) {
                        getPresenter().loadUserInfo(mUserId);
                    }
                }
                break;
            default:
                break;
        }
    }

    //显示音乐人中心引导提示
    private void showMusicianTips(User user) {
        // The tip is shown only when the host is MainActivity on item 3, the tip flag is set, the
        // user is non-null with getMC() == 1 or a settle status of 0 or more, and no tip view
        // exists yet. Otherwise clicks are re-enabled straight away.
        if (getActivity() != null && getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getCurrentItem() == 3 && mTipsShown && user != null
                && (user.getMC() == 1 || user.getMusicianSettleStatus() >= 0) && tipsView == null) {
            mRefreshRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the third-from-last item so the adapter's header view gets bound
                    // before it is looked up 500 ms later.
                    mRefreshRecycler.getRecyclerView().scrollToPosition(mAdapter.getItemCount() - 3);
                    KGLog.d("childCount", "childCount=" + mRefreshRecycler.getRecyclerView().getChildCount());
                    mRefreshRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View head = mAdapter.getHeaderView();
                            if (head == null) {
                                // If the header view is still missing, it tries up to 4 more times
                                // 500 ms apart. After that it gives up and re-enables clicks, and
                                // tipsView stays null.
                                if (mTipsRetryCount < 4) {
                                    mRefreshRecycler.postDelayed(this, 500);
                                    mTipsRetryCount++;
                                } else {
                                    mRefreshRecycler.setClickEnabled(true);
                                }
                                return;
                            }
                            mRefreshRecycler.setClickEnabled(true);
                            int[] location = new int[2];
                            // Screen coordinates are used directly as margins because the overlay
                            // is added to the window's decor view, which fills the screen.
                            head.getLocationOnScreen(location);
                            int x = location[0];
                            int y = location[1];
                            KGLog.d(mLogTag, "坐标：" + y);
                            tipsView = getLayoutInflater().inflate(R.layout.muician_myhome_tips, null);

                            ViewGroup bottomLayout = tipsView.findViewById(R.id.bottomLayout);
                            // The highlight box is a square one quarter of the screen wide.
                            // Example: 1080px wide gives a 270px square, inset by 1dp.
                            int size = DisplayValues.screenWidth / 4;
                            int offset = DisplayUtil.dip2px(getActivity(), 1);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
                            lp.topMargin = y;
                            lp.leftMargin = offset;
                            bottomLayout.setLayoutParams(lp);

                            final TextView tipsText = tipsView.findViewById(R.id.tipsTv);
                            // Measured unconstrained to get its natural height, so the text can
                            // sit that height plus 10dp above the target.
                            tipsText.measure(0, 0);
                            // The enabled flag marks the animation phase. It stays true while the
                            // circle animates and becomes false once the text appears, and only
                            // then does a tap dismiss the tip.
                            tipsText.setEnabled(true);

                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.topMargin = y - tipsText.getMeasuredHeight() - DisplayUtil.dip2px(getActivity(), 10);
                            lp.leftMargin = DisplayUtil.dip2px(getActivity(), 16);
                            tipsText.setLayoutParams(lp);
                            tipsText.setVisibility(View.INVISIBLE);

                            final View circleView = tipsView.findViewById(R.id.circle);
                            lp = new RelativeLayout.LayoutParams(size, size);
                            lp.topMargin = y + DisplayUtil.dip2px(getActivity(), 3);
                            lp.leftMargin = offset;
                            circleView.setLayoutParams(lp);

                            // The circle shrinks from 1.5× to 1× over 300 ms. When it ends, the
                            // text grows horizontally from 0.3× to full width, anchored at its
                            // left edge.
                            ObjectAnimator scaleAnimatorY = ObjectAnimator.ofFloat(circleView, "scaleY", 1.5f, 1f);
                            ObjectAnimator scaleAnimatorX = ObjectAnimator.ofFloat(circleView, "scaleX", 1.5f, 1f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(300);
                            animatorSet.play(scaleAnimatorY).with(scaleAnimatorX);
                            animatorSet.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    tipsText.setEnabled(false);
                                    tipsText.setVisibility(View.VISIBLE);
                                    ObjectAnimator tipsScaleAnimatorX = ObjectAnimator.ofFloat(tipsText, "scaleX", 0.3f, 1f);
                                    // Pivot 0 makes the text expand from its left edge rather than
                                    // its centre.
                                    tipsText.setPivotX(0);
                                    tipsScaleAnimatorX.setDuration(300);
                                    tipsScaleAnimatorX.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            animatorSet.start();
                            ImageView icon = tipsView.findViewById(R.id.icon);
                            TextView text = tipsView.findViewById(R.id.text);
                            TextView countTv = tipsView.findViewById(R.id.count);
                            View seatView = tipsView.findViewById(R.id.seatView);
                            View news = tipsView.findViewById(R.id.news);
                            news.setVisibility(View.GONE);
                            seatView.setVisibility(View.GONE);
                            icon.setImageResource(R.drawable.myhome_musiciancenter);
                            countTv.setVisibility(View.GONE);
                            text.setText("音乐人中心");
                            tipsView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!tipsText.isEnabled()) {
                                        mTipsShown = false;
                                        // After dismissal the flag is saved as false, so the tip
                                        // is never shown again.
                                        PreferenceHelper.putBoolean(getContext(), "tips_6970", mTipsShown);
                                        if (getActivity().getWindow().getDecorView() instanceof ViewGroup) {
                                            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(tipsView);
                                        }
                                    }
                                }
                            });
                            // A full-screen overlay on the decor view covers the whole window and
                            // takes every tap until the tip is dismissed.
                            ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            if (getActivity().getWindow().getDecorView() instanceof ViewGroup) {
                                ((ViewGroup) getActivity().getWindow().getDecorView()).addView(tipsView, viewLp);
                            }
                        }
                    }, 500);
                }
            }, 200);
        } else {
            mRefreshRecycler.setClickEnabled(true);
        }
    }

    private View tipsView;
    private int mTipsRetryCount = 0;
    private boolean mTipsShown;

    @Override
    public void toLogin() {
        // The flag is set after the base redirect. The next onResume or onLoginSuccess then
        // reports whether the redirect ended in a login.
        super.toLogin();
        mPendingLoginRedirect = true;
    }
}
