/*
 * Runs the "my" home tab: a pull-to-refresh list whose adapter shows the user's profile, counters
 * and badges, over a background image that stretches on over-scroll and a title that fades in as
 * the list scrolls. Base-fragment hooks build state, views, listeners and the adapter, and
 * loadData starts the first fetch through the ExamineReportChecker logic object and its loaders,
 * whose results return through onLogicCallback or inline callbacks and are written into the
 * adapter. Counts also arrive from broadcasts, EventBus events and preferences read after short
 * delays on a main-looper handler. msgCount, unreadWorkCount and pushCount are shared by all these
 * paths, and postTabEvent turns them into a tab-level event.
 */
package com.dalvotix.client.myhome.visitor;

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
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.linfaxin.recyclerview.overscroll.OverScrollController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.arranger.event.ArrangerEvent2;
import com.dalvotix.client.certify.b.CertifyEvent;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.find.FriendsRelationship.event.TagHolder;
import com.dalvotix.client.find.release.event.DynamicItem;
import com.dalvotix.client.inducted.event.InductedEvent;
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
import com.dalvotix.client.myhome.entity.RecommendCarEntity;
import com.dalvotix.client.myhome.message.list.NotifyStatusLoader;
import com.dalvotix.client.myhome.visitor.giftwall.ExamineReportChecker;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.polling.PollData;
import com.dalvotix.client.polling.PollPrefs;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.push.event.PushEvent;
import com.dalvotix.client.push.entity.CollectionEvent;
import com.dalvotix.client.push.entity.FansIncreateEvent;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.setting.SettingActivity;
import com.dalvotix.client.song2.SongJsonUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 我的入口界面
 */
public class MyHomeFragmentOld extends SingBaseSupportFragment  {

    private MyHomeAdapter2 adapter;//适配器
    private ImageView settingIcon;
    /**
     * Uses the runtime class name, so a subclass logs under its own name; the same string tags the
     * logic object and the loaders created here.
     */
    public final String logTag = getClass().getName();


    /**
     * Set in initState2 and again on each resetAndReload, and passed to every loadUserInfo
     * request, so a change of account only takes effect after a reset.
     */
    private int userId;/*用户Id*/
    protected PullRefreshLoadRecyclerViewFor5sing recyclerParent;
    /**
     * Number of stored musician work pushes not yet marked read, recomputed by countUnreadPushes;
     * it is added to msgCount for most badge updates.
     */
    private int unreadWorkCount;

    private UserCacheDb userCache;

    protected RelativeLayout frontLayout;
    protected TextView noDataText;
    protected RelativeLayout noWifiLayout;
    protected ViewFlipper dataErrorFlipper;
    protected TextView netErrorText;
    private LinearLayout loadingLayout;
    protected View noLoginView;
    protected Button loginButton;
    protected Button registerButton;

    private CallBackMode callBackMode;

    /**
     * Sum of message-type counters, from PollPrefs or from the poll result in loadUserInfo.
     */
    private int msgCount;
    /**
     * Sum of follow, comment and topic counters; any value above zero switches the adapter's
     * enabled flag on and makes postTabEvent report unread items.
     */
    private int pushCount;

    /**
     * Starts at the title height and only grows to the measured height of the first list item; it
     * becomes the top margin of the data-error flipper.
     */
    private int listHeaderHeight;
    /**
     * Base height in pixels of the background layout (207dp); over-scroll adds to it and the title
     * fade uses it as its range.
     */
    private int headerHeight;
    private RelativeLayout ubgLayout;
    private FrescoDraweeView ubgImage;

    /**
     * Two tints for the setting icon: the normal one while the title is transparent, the accent
     * one once the title is fully shown.
     */
    private PorterDuffColorFilter normalColorFilter;
    private PorterDuffColorFilter accentColorFilter;


    private boolean firstLoad = true;
    private float titleHeight =0;

    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        // Every later cast of logic to ExamineReportChecker relies on this returning
        // newPresenter's result, so an override of newPresenter keeps those casts valid.
        return newPresenter();
    }

    protected ExamineReportChecker newPresenter() {
        return  new ExamineReportChecker(logTag, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout_* attributes from the XML are
        // not applied against the container.
        return inflater.inflate(R.layout.fragmet_myhome, null);
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initState2() {
        // SRC_ATOP paints the colour only over the icon's existing pixels, so the icon shape and
        // transparency are kept.
        normalColorFilter = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4), PorterDuff.Mode.SRC_ATOP);
        accentColorFilter = new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_c2), PorterDuff.Mode.SRC_ATOP);
        // With a density of 2.0 the title is about 88px and the header about 414px, which gives
        // the fade in onScrolled a range of about 326px.
        titleHeight = ToolUtils.dip2px(getActivity(), 44);
        listHeaderHeight = (int) titleHeight;
        headerHeight = ToolUtils.dip2px(getActivity(), 207);

        userId = UserApi.getUserId();
        // Local cache of the user object: written on a successful user fetch and read back as a
        // fallback when the fetch fails.
        userCache = new UserCacheDb(getActivity(), "client_user_cache8");
    }

    @Override
    protected void initViews(View v) {
        recyclerParent = (PullRefreshLoadRecyclerViewFor5sing) v.findViewById(R.id.ptr_recycle_parent);
        loadingLayout = (LinearLayout) v.findViewById(R.id.loading_root_cc);
        frontLayout = (RelativeLayout) v.findViewById(R.id.rl_find_front);
        noDataText = (TextView) v.findViewById(R.id.no_data_tv);
        dataErrorFlipper = (ViewFlipper) v.findViewById(R.id.data_error);
        netErrorText = (TextView) v.findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) v.findViewById(R.id.no_wifi);

        noLoginView = v.findViewById(R.id.no_login_view);
        loginButton = (Button) v.findViewById(R.id.btu_login);
        registerButton = (Button) v.findViewById(R.id.btu_res);

        ubgLayout = (RelativeLayout) v.findViewById(R.id.ubgFrescoLayout);
        ubgImage = (FrescoDraweeView) v.findViewById(R.id.ubgFresco);

        settingIcon = (ImageView) v.findViewById(R.id.set_iv);
        titleView = (TextView) v.findViewById(R.id.client_layer_title_text);
        initTitle();

    }



    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected void initTitle() {
        // The title starts fully transparent and only becomes visible through the scroll listener
        // in initListeners.
        titleView.setText("我的");
        titleView.setAlpha(0);
        recyclerParent.setLoadMoreView(null);//设置无上拉加载更多
        // The adapter observer in initAdapter casts the layout manager to LinearLayoutManager, so
        // this manager type must be kept.
        recyclerParent.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }

    @Override
    protected void initListeners() {
        //设置背景图片的跟随下拉事件
        recyclerParent.setOverScrollChangeListener(new OverScrollController.OverScrollChangeListener() {
            @Override
            public void onOverScrollChanged(int abs) {
                ViewGroup.LayoutParams params = ubgLayout.getLayoutParams();
                KGLog.d(logTag, "overSet:" + abs);
                // A pull stretches the background to its 207dp base plus the pull distance, and
                // zero restores the base. A negative value leaves the last height in place.
                if (abs >= 0) {
                    // For example a 120px pull on a 414px header gives 534px; releasing back to
                    // zero restores 414px.
                    params.height = headerHeight + abs;
                    ubgLayout.setLayoutParams(params);
                }
            }
        });

        //跟随滑动改变标题透明度
        recyclerParent.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pixels the list has scrolled from its top, used as the progress of the title
                // fade.
                float top = recyclerView.computeVerticalScrollOffset();
                float scroll = headerHeight - titleHeight;
                KGLog.d(logTag, "onScrolled scrollHeight " + top + "  scroll:" + scroll);
                // Offsets at or below zero hide the title; offsets past the header minus title
                // height show it fully; values in between map linearly, for example 163 of 326px
                // gives alpha 0.5.
                if (top > 0) {
                    if (top <= scroll) {
                        float alpha = top / scroll;
                        KGLog.d(logTag, "onScrolled alpha " + alpha);
                        titleView.setAlpha(alpha);
                        if (alpha == 1) {
                            // The icon switches to the accent tint only once the title reaches
                            // full opacity, so it keeps its last tint during a partial fade.
                            settingIcon.setColorFilter(accentColorFilter);
                        } else if (alpha == 0) {
                            settingIcon.setColorFilter(normalColorFilter);
                        }
                    } else {
                        titleView.setAlpha(1);
                        settingIcon.setColorFilter(accentColorFilter);
                    }
                } else {
                    titleView.setAlpha(0);
                    settingIcon.setColorFilter(normalColorFilter);
                }
            }
        });
        //设置页点击事件
        settingIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Logged-out users are sent to login instead of the settings screen.
                if (!MyApplication.getInstance().isLogin) {
                    toLogin();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // An empty listener still makes the view clickable, so touches on the logged-out overlay
        // are consumed and do not reach the list beneath it.
        noLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RegActivity.class);
                startActivity(intent);

            }
        });


        //设置下拉刷新
        recyclerParent.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing recyclerView, RefreshView headView) {
                // Pull-to-refresh reloads user data; the refresh spinner is stopped later in
                // onLogicCallback when the user request returns.
                refreshHomeData();
            }
            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing recyclerView, LoadMoreView footView) {

            }
        });

    }

    private void refreshHomeData() {
        //未登录时只结束刷新状态
        if (!MyApplication.getInstance().isLogin) {
            // Without this reset the refresh header would keep spinning, because no request is
            // sent that could end it.
            if (recyclerParent.getRefreshView() != null)
                recyclerParent.getRefreshView().setState(RefreshView.State.NORMAL);
            return;
        }
        loadUserInfo();//加载用户信息
        // The score check runs only when the per-user "canExamine" flag is true and
        // "musicianAudited" equals 1; either missing preference falls back to false or 0 and skips
        // it.
        boolean canEx = PreferenceHelper.getBoolean(MyApplication.getContext(), "canExamine" + UserApi.getUserId(), false);
        int musicianAudited = PreferenceHelper.getInt(MyApplication.getContext(),"musicianAudited",0);
        if (canEx && musicianAudited == 1) {
            ((ExamineReportChecker) logic).checkScoreUpdated();
        }
        //加载本地歌曲
        adapter.setVisitorCount(KGDBMusicOperation.queryLocalSongCount(getActivity()));
        // After one second the stored "ArrangerEnabled" value is wrapped in an ArrangerEvent2 and
        // handed straight to this fragment's own handler, with no EventBus post.
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                ArrangerEvent2 arrangerEvent = new ArrangerEvent2(PreferenceHelper.getInt(BaseApplication.getBaseContext(), "ArrangerEnabled", 0));
                onEventMainThread(arrangerEvent);
            }
        },1000);
    }

    /**
     * 初始化适配器
     */
    @Override
    protected void initAdapter() {
        adapter = new MyHomeAdapter2(getActivity(),this);
        // The adapter takes this fragment as a second argument, and clearStats, loadData and
        // onResume all use it, so this method must run before them.
        recyclerParent.getRecyclerView().setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }

            /**
             * 首项布局完成后,让错误页的上边距跟随首项高度
             */
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Each range change while item 0 is visible adds a fresh layout listener on the
                // first child.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerParent.getRecyclerView().getLayoutManager();
                int firstPostion = llm.findFirstVisibleItemPosition();
                if (firstPostion == 0) {
                    final View view = llm.getChildAt(0);
                    // The height is read from a global layout pass because the first item may not
                    // be measured yet when the change is reported.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int preHeight = listHeaderHeight;
                            listHeaderHeight = view.getHeight();
                            // Example: the height starts at 88px; a measured 600px sets the
                            // flipper's top margin to 600 and removes the listener, while a
                            // measured 50px keeps 88 and leaves the listener waiting for a later,
                            // taller layout.
                            if (listHeaderHeight >= preHeight) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dataErrorFlipper.getLayoutParams();
                                layoutParams.topMargin = listHeaderHeight;
                                dataErrorFlipper.setLayoutParams(layoutParams);
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                listHeaderHeight = preHeight;
                            }

                        }
                    });
                }
            }
        });

    }

    @Override
    protected void loadData() {
        // Resets the adapter counters and then fetches fresh data, which needs the adapter from
        // initAdapter.
        resetAndReload();
        // The receiver registered here is the one onDestroy unregisters.
        registerMsgReceiver();
        // Sets the local song count again after resetAndReload has cleared it to zero.
        adapter.setVisitorCount(KGDBMusicOperation.queryLocalSongCount(getActivity()));
        if (!MyApplication.getInstance().isLogin) {
            hideLoginViews();
        }else{
            showLoginViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestTitleFocus();
        // Brings the stored user file in line with the polling preference before the list is
        // redrawn.
        syncXtState();
        adapter.setFriendCount((long) SongJsonUtils.getDownloadCount());
        adapter.setPhotoCount(CollectionManager.getInstance().getCollectionCount(getActivity()));
        adapter.notifyDataSetChanged();
        // After 600ms the activity, message and unread push counts are read from preferences; the
        // log line below runs before that and prints the values from the previous update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pushCount = PollPrefs.getActivityCount(getActivity());
                if (pushCount > 0) {
                    adapter.setEnabledFlag(true);
                } else {
                    adapter.setEnabledFlag(false);
                }
                unreadWorkCount = countUnreadPushes();
                msgCount = PollPrefs.getMessageTotal(getActivity());
                // The settings badge shows message count plus unread work pushes, for example 3
                // messages and 2 unread pushes give 5.
                adapter.refreshSettings(msgCount + unreadWorkCount);

                postTabEvent(unreadWorkCount);
            }
        }, 600);
        KGLog.d("mytest", "msgCount + count" + msgCount + "===" + unreadWorkCount);

    }

    public ExamineReportChecker getPresenter() {
        return (ExamineReportChecker)logic;
    }

    /**
     * Bound to the main looper, so every delayed runnable posted on it runs on the UI thread; it
     * handles no messages of its own.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void syncXtState() {
        // -1 is the default when no polling start value is stored for this user, and in that case
        // the user file is left alone.
        int isXt = ToolUtils.getPrefValue(PollingService.pollActionKey, getActivity(), PollingService.isStartKey + UserApi.getUserId(), -1);
        if (isXt != -1) {
            UserSign sign = ToolUtils.loadObjectFromFile(getActivity(), "");
            if (sign != null) {
                User user = sign.getUser();
                // The file is written back only when the stored value differs, so an equal value
                // causes no write.
                if (user != null && user.getIsXt() != isXt) {
                    user.setIsXt(isXt);
                    ToolUtils.saveObjectToFile(getActivity(), "signsx.data", sign);
                }
            }
        }
    }

    /**
     * Callback for the SongCollectionLoader started in onPageRefresh; code 32500 carries a list
     * whose size becomes the adapter's photo count.
     */
    BaseLogic.LogicCallback logicListener = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(LogicResult result, int code) {
            switch (code){
                case 32500:
                    ArrayList list = (ArrayList) result.getReturnObject();
                    adapter.setPhotoCount(list.size());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public void onLogicCallback(LogicResult result, int code) {
        // Results can arrive after the fragment has detached or the activity is closing; they are
        // dropped then, because the handlers below use getActivity for toasts and queries.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        switch (code) {
            case 10:
                // Codes 10 and 11 both show the calendar; 10 also stores the returned CallBackMode
                // in the adapter, while 11 only shows the message if one is set.
                adapter.showCalendar();
                if (result.getReturnObject() instanceof CallBackMode) {
                    callBackMode = (CallBackMode) result.getReturnObject();
                    adapter.setCallBack(callBackMode);
                }
                break;
            case 11:
                adapter.showCalendar();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                break;
            case 13:
                // Code 13 gives the grade flag from the entity number, with 0 when no entity is
                // returned; code 14 always resets it to 0.
                RecommendCarEntity entity1 = (RecommendCarEntity) result.getReturnObject();
                if(entity1 != null){
                    adapter.setGradeFlag(entity1.getNumber());
                }else{
                    adapter.setGradeFlag(0);
                }
                break;
            case 14:
                adapter.setGradeFlag(0);
                break;
            case 10054:
                if(result.getReturnObject() instanceof String){
                    String strDate = (String) result.getReturnObject();
                        adapter.setSignData(strDate, 10054);
                }
                break;
            case 10061:
                // A String result is passed on with code 10061 and shown with the message;
                // otherwise the result is read as an Integer day count and passed on as text with
                // code 10066.
                if(result.getReturnObject() instanceof String){
                    String strDate = (String) result.getReturnObject();
                    adapter.setSignData(strDate, 10061);
                    ToolUtils.showToast(getActivity(),result.getMessage());
                }else{
                    int day = (Integer) result.getReturnObject();
                    adapter.setSignData(String.valueOf(day), 10066);
                }
                // Either way the callback data is requested again with the current login sign, and
                // a later code 10 or 11 reports it.
                getPresenter().loadCallBack(UserApi.getLoginSign(MyApplication.getContext()));
                break;
            case 10062:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                break;
            case 10063:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                break;
            case 100001:
                Logger.debug("登录计时", "获取信息成功:" + System.currentTimeMillis());
                // Code 100001 carries the fetched user: it stops the refresh spinner, caches the
                // user for later fallbacks and fills the header.
                if (recyclerParent.getRefreshView() != null)
                    recyclerParent.getRefreshView().setState(RefreshView.State.NORMAL);
                if (result.getReturnObject() instanceof User) {
                    User user = (User) result.getReturnObject();
                    userCache.saveUser(user);
                    showUserInfo(user);
                }
                loadingLayout.setVisibility(View.GONE);
                break;
            case 33000:
            // These codes stop the spinner, show any message and fall back to the user cached
            // under the current id; with no cache entry the header keeps the cleared values.
            case 33001:
            case 33003:
                if (recyclerParent.getRefreshView() != null)
                    recyclerParent.getRefreshView().setState(RefreshView.State.NORMAL);
                String msg = result.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    ToolUtils.showToast(getActivity(), msg);
                }
                User user = userCache.getUser(String.valueOf(UserApi.getUserId()));
                if (user != null) {
                    showUserInfo(user);
                }
                loadingLayout.setVisibility(View.GONE);
                break;

        }

    }

    private void showUserInfo(User user) {
        adapter.setFansCount(user.getTotalFans());
        adapter.setUser(user);
        loadUbg(user);
        // The user's CC value replaces whatever badge count the adapter held before.
        adapter.refreshSettings((int) user.getCC());
        if (user.getIsXt() == 1) {
            // Position 2 is redrawn only when isXt equals 1.
            adapter.notifyChanged(2);
        }
        Logger.debug("登录计时", "更新页面设置完毕:" + System.currentTimeMillis());
    }

    /**
     * 刷新系统组件
     */
    private void updateLoginViews(){
        // The loading layout is hidden right away only for logged-out users; logged-in users keep
        // it until onLogicCallback handles a user result.
        if (!MyApplication.getInstance().isLogin){
            loadingLayout.setVisibility(View.GONE);
        }
        noLoginView.setVisibility(View.GONE);
        showTitleViews();
    }


    /**
     * 重置后重新加载
     */
    private void resetAndReload() {
        // userId is re-read before the reset so that the requests in refreshHomeData use the
        // current account.
        userId=UserApi.getUserId();
        clearStats();
        updateLoginViews();
        refreshHomeData();
    }

    private void clearStats() {
        // Zeroes every counter, removes the user and redraws the whole list, so stale values do
        // not show while new data loads.
        adapter.setVisitorCount(0);
        adapter.setFansRedCount(0);
        adapter.setFansCount(0);
        adapter.setUser(null);
        adapter.setHitCount(0);
        adapter.setGradeFlag(0);
        adapter.setEnabledFlag(false);
        adapter.setVisitCount(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        hideLoginViews();
        clearStats();
        if (MyApplication.getMyApplication().getObjectJOFU() != null) {
            ArrayList<MusicianWorkPushEntity> data = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setRead(true);
                }
                MyApplication.getMyApplication().getObjectJOFU().saveObject(data);
            }
        }
        updateLoginViews();
        msgCount = 0;
        unreadWorkCount = 0;
        // pushCount is not reset here, so postTabEvent can still post PushEvent(4) when pushCount,
        // the polling count or the first fans grade is above zero.
        postTabEvent(0);
    }

    @Override
    public void onPageRefresh() {
        // The badge is refreshed from preferences before the reset, then resetAndReload clears the
        // adapter and fetches again, and the collection list is reloaded through logicListener.
        showLoginViews();
        unreadWorkCount = countUnreadPushes();
        adapter.refreshSettings(PollPrefs.getMessageTotal(getActivity()) + unreadWorkCount);
        resetAndReload();
        new SongCollectionLoader(logTag, logicListener).refresh();
        recyclerParent.getRecyclerView().smoothScrollToPosition(0);
    }

    private void registerMsgReceiver() {
        // The new_msg and unread actions both recompute the message badge, up_success reloads the
        // user from the saved file, and the connectivity action is received but not acted on.
        IntentFilter i = new IntentFilter();
        i.addAction("com.dalvotix.client.new_msg");
        i.addAction("com.dalvotix.client.unread");
        i.addAction("com.dalvotix.client.up_success");
        i.addAction("com.dalvotix.client.connectivity");
        getActivity().registerReceiver(msgReceiver, i);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that loadData registered through registerMsgReceiver.
        getActivity().unregisterReceiver(msgReceiver);
    }

    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.dalvotix.client.new_msg")) {
                // The adapter check lets a broadcast that arrives before initAdapter be skipped
                // instead of failing.
                if (adapter != null) {
                    msgCount = PollPrefs.getMessageTotal(getActivity());
                    adapter.refreshSettings(msgCount + unreadWorkCount);
                    postTabEvent(unreadWorkCount);
                }
            }
            if (action != null && action.equals("com.dalvotix.client.unread")) {
                if (adapter != null) {
                    msgCount = PollPrefs.getMessageTotal(getActivity());
                    adapter.refreshSettings(msgCount + unreadWorkCount);
                    postTabEvent(unreadWorkCount);
                }
            }
            if (action != null && action.equals("com.dalvotix.client.up_success")) {
                UserSign sign = ToolUtils.loadObjectFromFile(getActivity(), "signsx.data");
                // The user and background image change only when the saved file holds a user and
                // the adapter exists.
                if (sign != null && sign.getUser() != null && adapter != null) {
                    adapter.setUser(sign.getUser());
                    loadUbg(sign.getUser());
                }
            }
            if (intent.getAction().equals("com.dalvotix.client.connectivity")) {
            }
        }
    };

    private void postTabEvent(int count) {
        int xtCount = PollingService.getDefaultCount(getContext());
        boolean isFans = PollPrefs.getFirstFansGrade(getContext())>0;
        // Any positive count or a fans grade above zero posts PushEvent(4), which the PushEvent
        // handler below ignores; otherwise MyTabEvent is posted.
        if (msgCount>0||count>0||pushCount>0||xtCount>0||isFans){
            EventBus.getDefault().post(new PushEvent(4));
        }else {
            EventBus.getDefault().post(new MyTabEvent());
        }
    }

    public void loadUserInfo() {
        Logger.debug("登录计时", "MyHomeFragment:getUserInfo:" + System.currentTimeMillis());
        // While the fragment is not attached, the call repeats every second until it is, and only
        // then checks login.
        if (getActivity() == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                }
            }, 1000);
            return;
        }
        if (!MyApplication.getMyApplication().isLogin) {
            return;
        }
        final String loginSign = UserApi.getLoginSign(getActivity());
        // With no login sign none of the requests run, so the counts keep their earlier values.
        if (!TextUtils.isEmpty(loginSign)) {

            ((ExamineReportChecker)logic).loadUserInfo(userId);

            ((ExamineReportChecker)logic).loadWorkCount();

            ((ExamineReportChecker)logic).loadStringData(loginSign);
            NotifyStatusLoader msgLoader = new NotifyStatusLoader(logTag, new BaseLogic.LogicCallback() {
                @Override
                public void onLogicCallback(final LogicResult result, int code) {
                    switch (code) {
                        case 8: {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    unreadWorkCount = countUnreadPushes();
                                    PollData pollInfo = (PollData) result.getReturnObject();
                                    // Nine message fields are summed, for example message 2,
                                    // sysMsg 1 and the others 0 give 3; with 1 unread push the
                                    // badge then shows 4.
                                    msgCount = pollInfo.getMessage() + pollInfo.getSiteMsg() + pollInfo.getSysMsg() + pollInfo.getNotice() + pollInfo.getNoReadWebMsg() + pollInfo.getAts() + pollInfo.getReply() + pollInfo.getBlock() + pollInfo.getBlockManager();
                                    // The follow, comment and topic counters are summed separately
                                    // and set the adapter's enabled flag instead of the badge.
                                    pushCount = pollInfo.getUnreadFollow() + pollInfo.getUnreadComment() + pollInfo.getTopicCount();
                                    adapter.refreshSettings(msgCount + unreadWorkCount);
                                    if (pushCount > 0) {
                                        adapter.setEnabledFlag(true);
                                    } else {
                                        adapter.setEnabledFlag(false);
                                    }
                                    postTabEvent(unreadWorkCount);
                                }
                            }, 400);
                        }
                        break;
                    }
                }
            });
            msgLoader.pollUpdates(loginSign);
        }
    }

    private void loadUbg(User user) {
        // Gives the user's UBG value to the background image view as its image URL.
        ubgImage.setCustomImgUrl(user.getUBG());
    }

    /**
     * The handlers named onEventMainThread below receive EventBus posts of their parameter type on
     * the main thread.
     */
    public void onEventMainThread(LocalMusicActivity2 activity) {
        if (adapter != null) {
            // Receiving this activity as an event reloads the local song count and redraws the
            // list.
            adapter.setVisitorCount(KGDBMusicOperation.queryLocalSongCount(getActivity()));
            adapter.notifyDataSetChanged();
        }

    }

    public void onEventMainThread(DynamicItem item) {
        switch (item.position) {
            // Only position 4 triggers a reload of the work count.
            case 4:
                ((ExamineReportChecker)logic).loadWorkCount();
                break;
        }

    }

    public void onEventMainThread(FansIncreateEvent event) {
        // 这里会收到推送信息 更新当前新增粉丝数量
        if (event != null){
            long push = event.fans;
            long all = event.totalFans;

            // The new-fans count is always taken from the event, but the total is only replaced
            // when it is above zero, because the event does not always carry it; then only
            // position 0 is redrawn.
            adapter.setFansRedCount(push);
            // 总数 不一定有
            if (all > 0){
                adapter.setFansCount(all);
            }
            adapter.notifyChanged(0);
        }
    }

    public void onEventMainThread(CollectionEvent event) {
        // Receiving a collection event reads the collected count into the photo count without
        // redrawing the list.
        adapter.setPhotoCount(CollectionManager.getInstance().getCollectedCount(getActivity()));
    }

    public void onEventMainThread(ArrangerEvent2 event) {
        if (adapter != null) {
            adapter.setSortType(event.count);
        }
    }

    public void onEventMainThread(MyMsgEvent event) {
        if (event != null) {
            // Clears the message and push counts and the settings badge; pushCount is kept, so the
            // tab event can still show unread items.
            msgCount = 0;
            unreadWorkCount = 0;
            adapter.refreshSettings(0);
            adapter.notifyDataSetChanged();
            postTabEvent(unreadWorkCount);
        }

    }

    public void onEventMainThread(TagHolder com) {
        switch (com.value) {
            // Only value 4 reloads the string data for the current login sign.
            case 4:
                ((ExamineReportChecker)logic).loadStringData(UserApi.getLoginSign(MyApplication.getContext()));
                break;
        }
    }

    public void onEventMainThread(PushEvent event) {
        switch (event.type) {
            case 1:
                // Type 1 recounts only the unread pushes and keeps the last msgCount; types 2 and
                // 3 also re-read the message total from preferences.
                unreadWorkCount = 0;
                unreadWorkCount = countUnreadPushes();
                adapter.refreshSettings(msgCount + unreadWorkCount);
                postTabEvent(unreadWorkCount);
                break;
            case 2:
            case 3:
                refreshPushCounts();
                break;
        }

    }

    public void refreshPushCounts() {
        // Recounts unread pushes and re-reads the message total, then refreshes the badge and the
        // tab event.
        unreadWorkCount = countUnreadPushes();
        msgCount = PollPrefs.getMessageTotal(getActivity());
        adapter.refreshSettings(msgCount + unreadWorkCount);
        postTabEvent(unreadWorkCount);
    }

    /**
     * 统计私活push未读数量
     */
    public int countUnreadPushes() {
        // A missing store, a null list or an empty list all give 0; otherwise each entry not
        // marked read adds one, for example five entries with two read give 3.
        int count = 0;
        if (MyApplication.getMyApplication().getObjectJOFU() != null) {
            ArrayList<MusicianWorkPushEntity> data = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (!data.get(i).isRead()) {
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

    private void requestTitleFocus() {
        // Making the title focusable in touch mode and focusing it keeps focus on the title when
        // the page resumes.
        titleView.setFocusableInTouchMode(true);
        titleView.requestFocus();
    }

    private void showTitleViews(){
        titleView.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.VISIBLE);
    }

    private void hideLoginViews() {
    }

    private void showLoginViews() {
    }

    public void onEventMainThread(CertifyEvent event) {
        // The user is reloaded only when logged in with a non-empty login sign; the same rule
        // applies to InductedEvent type 5 below.
        if (MyApplication.getMyApplication().isLogin && !TextUtils.isEmpty(UserApi.getLoginSign(getActivity()))) {
            ((ExamineReportChecker)logic).loadUserInfo(userId);
        }
    }

    public void onEventMainThread(final LoginResult result) {
        // Codes 2 and 3 are ignored; code 1 redraws the list after 500ms on the list view's own
        // queue; other codes do nothing.
        if (result.code == 2) {
            return;
        }
        if (result.code == 3) {
            return;
        }
        if (result.code == 1) {
           recyclerParent.postDelayed(new Runnable() {
               @Override
               public void run() {
                   adapter.notifyDataSetChanged();
               }
           }, 500);
        }
    }

    public void onEventMainThread(final InductedEvent event) {
        switch (event.getType()) {
            case 5:
                if (MyApplication.getMyApplication().isLogin && !TextUtils.isEmpty(UserApi.getLoginSign(getActivity()))) {
                    ((ExamineReportChecker)logic).loadUserInfo(userId);
                }
                break;
        }
    }


}
