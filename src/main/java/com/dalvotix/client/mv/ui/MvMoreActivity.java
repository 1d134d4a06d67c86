/*
 * Runs a three-tab music-video screen: a ViewPager of MVMoreFragment pages, a looping banner above
 * it, a sort popup that switches every tab to one category, and pull-to-refresh around the whole
 * scrollable area. The base activity calls findViews, initViews, addListeners and beginAction.
 * beginAction asks the MvBannerTypeRequest logic for banners and category types, and the results
 * come back through onLogicCallback keyed by an int flag. Banner data goes through setBanners into
 * updataBanner, which shows or hides the area by bannerState; onPause and onResume stop and
 * restart the banner.
 */
package com.dalvotix.client.mv.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.widget.PullToRefreshScrollableLayout;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.component.debug.KGLog;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.model.MVTypes;
import com.dalvotix.client.farm.model.TypeSetting;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.live_audio.broadcast.NetWorkStatusBroadcastReceiver;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.list.MvBannerTypeRequest;
import com.dalvotix.client.mv.ui.adapter.MvBannerAdapter;
import com.dalvotix.client.mv.ui.custom_view.MvSortPopupWindow;
import com.dalvotix.client.mv.ui.fragments.MVMoreFragment;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Also takes refresh-complete callbacks from the fragments and category choices from the sort
 * popup, through the two interfaces it implements.
 */
public class MvMoreActivity extends SingBaseCompatActivity
        implements PullToRefreshBase.OnRefreshCompleteListener, MvSortPopupWindow.OnTypeSelectedListener {
    /**
     * Values of bannerState: updataBanner shows or hides the banner by them, and the banner page
     * listener moves the indicator only in STATE_NORMAL.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_ERROR = 2;

    private ViewPager viewPager;
    private LinearLayout sortLayout;
    private MagicIndicator magicIndicator;
    private PullToRefreshScrollableLayout refreshLayout;

    private ArrayList<MVMoreFragment> fragments;
    private MVMoreFragment recommendFragment;
    private MVMoreFragment newFragment;
    private MVMoreFragment hotFragment;
    private TextView tagText;

    /**
     * Index of the chosen row in the sort popup.
     */
    private int currentSortPosition;
    /**
     * Records which way goPasswordLogin last turned the arrow, so each call turns it the other
     * way.
     */
    private boolean isArrowRotated;
    private ImageView arrowView;

    private int currentSubPosition;
    private View titleLayout;

    /*************************banner*********************/
    private static final Handler uiHandler = new Handler();
    private ArrayList<Banner> banners;
    private CircleIndicator bannerIndicator;
    /**
     * The pagers that stopBanner walks through; setBanners empties this list whenever new banners
     * arrive.
     */
    private ArrayList<LoopRecyclerViewPager> bannerPagers;
    private LoopRecyclerViewPager bannerPager;
    private MvBannerAdapter bannerAdapter;
    /**
     * Set by startBanner and stopBanner; updataBanner reads it to choose between the pager's a and
     * b calls.
     */
    private boolean isBannerRunning = false;
    private NetWorkStatusBroadcastReceiver networkReceiver;
    /**
     * 0 : 默认 1: 正常 2:出错
     */
    private int bannerState = -1;
    /**
     * Top view of the sticky layout. It is never hidden; setBannerHeight collapses it by shrinking
     * it to 1 px.
     */
    private View bannerContainer;

    /**
     * File-backed cache, read once in initViews; the TypeSetting it holds picks which tab opens
     * first.
     */
    private JavaObjectFileUtil<TypeSetting> typeSettingCache;
    private TypeSetting typeSetting;
    private String tabName;
    /*
     * popup animation durtion
     */
    private int animDuration = 350;

    /**
     * 0, 1 and 2 are the positions of the recommend, hot and new pages, in the same order as
     * tabTitles.
     */
    private int currentTabIndex = 0;

    /**
     * tab标题
     */
    private String[] tabTitles = new String[]{" 推荐 ", " 最热 ", " 最新 "};

    private MvSortPopupWindow sortPopup;
    /**
     * Category list from the server with an extra entry inserted at index 0; sort popup row
     * positions index into this list.
     */
    private ArrayList<MVTypes> mvTypes;

    @Override
    protected BaseLogic creatLogic() {
        // Every cast of logic to MvBannerTypeRequest elsewhere relies on this method returning
        // that type.
        return loginOneKey();
    }


    protected MvBannerTypeRequest loginOneKey() {
        return new MvBannerTypeRequest(TAG, this);
    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // Only registers the network receiver; the Intent itself is never read.
        goPhoneLogin();
    }


    /**
     * Registers the connectivity receiver at most once; onDestroy unregisters it. On each change
     * the banner area is resized to 1 px when the network is down, or to 166 dp when it is up
     * and bannerState is STATE_NORMAL.
     */
    private void goPhoneLogin() {
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStatusBroadcastReceiver();
            /**
             * 广播监听网络变化
             */
            networkReceiver.setListener(new NetWorkStatusBroadcastReceiver.OnNetWorkStatusListener() {
                @Override
                public void onNetWorkStatusChanged() {
                    boolean networkAvailable = ToolUtils.checkNetwork(MvMoreActivity.this);
                    // While the network is up, the area is resized only in STATE_NORMAL, so in
                    // STATE_LOADING or STATE_ERROR it keeps its current size.
                    if (!networkAvailable) {
                        setBannerHeight(View.GONE);
                    } else if (bannerState == STATE_NORMAL) {
                        setBannerHeight(View.VISIBLE);
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }


    @Override
    protected void findViews() {
        findLayerViews();

        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        // Setup stops with a RuntimeException when the layout has no view with this id.
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        titleLayout = findViewById(R.id.title_ll);
        arrowView = (ImageView) findViewById(R.id.arrow);
        tagText = (TextView) findViewById(R.id.tv_mv_tag);
        sortLayout = (LinearLayout) findViewById(R.id.mv_sort);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        refreshLayout = (PullToRefreshScrollableLayout) findViewById(R.id.check_input_layout);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_mv_more;
    }

    @Override
    protected void initViews() {
        bannerPagers = new ArrayList<>();
        fragments = new ArrayList<>();

        /**
        推荐*/
        recommendFragment = new MVMoreFragment();
        // Each tab gets its own fragment with a fixed type argument (3, 2 or 1). selectPosition
        // later passes the same constant back through switchType, so the two places must stay in
        // step.
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 3);
        recommendFragment.setArguments(bundle1);
        recommendFragment.setRefreshCallback(this);
        fragments.add(recommendFragment);

        /*
        最热*/
        hotFragment = new MVMoreFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        hotFragment.setArguments(bundle2);
        hotFragment.setRefreshCallback(this);
        fragments.add(hotFragment);

        /*
        最新*/
        newFragment = new MVMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        newFragment.setArguments(bundle);
        newFragment.setRefreshCallback(this);
        fragments.add(newFragment);
        // The order of this list sets the page order and must match both tabTitles and the
        // analytics switch in onPageSelected.
        viewPager.setAdapter(new FragmentListPagerAdapter<MVMoreFragment>(getSupportFragmentManager(), fragments));
        // With only three pages, a limit of 3 keeps every fragment attached while the user moves
        // between tabs.
        viewPager.setOffscreenPageLimit(3);

        typeSettingCache = new JavaObjectFileUtil<>(MyApplication.getContext(), "typesetting6.10.96");
        // Null when nothing has been cached yet; the else branch then opens page 0.
        typeSetting = typeSettingCache.getObject();

        if (typeSetting != null) {
            tabName = typeSetting.getMvTab();
            // A null or unknown tab name leaves currentTabIndex at 0; for example "hot" opens page
            // 1.
            if ("recommend".equals(tabName)) {
                currentTabIndex = 0;
            } else if ("hot".equals(tabName)) {
                currentTabIndex = 1;
            } else if ("new".equals(tabName)) {
                currentTabIndex = 2;
            }
            viewPager.setCurrentItem(currentTabIndex);
        }else {
            viewPager.setCurrentItem(0);
        }

        titleView.setText("音乐视频");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);

        initBannerViews();
        // The activity serves as both the context and the OnTypeSelectedListener, so choices reach
        // selectPosition.
        sortPopup = new MvSortPopupWindow(this, this);

        // Closing the popup, by a choice or by an outside touch, turns the arrow back; this pairs
        // with the turn made when the sort row is tapped.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                goPasswordLogin();
            }
        });

        MagicIndicatorHelper.init(24, 14, this, magicIndicator, viewPager, Arrays.asList(tabTitles));
    }


    /**
     * Turns the arrow between 0 and -180 degrees over animDuration ms and reports an analytics
     * event each time. A tap opens the popup and a dismissal closes it, and each calls this method
     * once, so the arrow flips back. For example: false, then a tap gives -180 and true, then a
     * dismissal gives 0 and false.
     */
    private void goPasswordLogin() {
        MvAnalytics.reportMore();
        if (isArrowRotated) {
            isArrowRotated = false;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 0);
            objectAnimator.setDuration(animDuration);
            objectAnimator.start();
        } else {
            isArrowRotated = true;
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", -180);
            objectAnimator.setDuration(animDuration);
            objectAnimator.start();
        }
    }

    private void initBannerViews() {
        // These views must exist before any banner result arrives, because setBannerHeight and
        // updataBanner use bannerContainer and bannerIndicator without null checks.
        bannerPager = (LoopRecyclerViewPager) findViewById(R.id.viewpager);

        bannerPager.setHandler(uiHandler);
        bannerPagers.add(bannerPager);

        bannerIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        bannerIndicator.setFillColor(getResources().getColor(R.color.transparent_30));
        bannerIndicator.setStrokeColor(Color.WHITE);
        bannerIndicator.setDrawGraVity(Gravity.RIGHT);

        bannerContainer = findViewById(R.id.id_stickynavlayout_topview);
        // The area starts collapsed to 1 px until banner data arrives.
        setBannerHeight(View.GONE);
    }

    /**
     * Builds a new horizontal layout manager, adapter and page listener each time it runs.
     * setBanners calls it on every non-empty result, and updataBanner calls it when no adapter
     * exists yet.
     */
    private void setupBannerPager() {
        // The override only logs the requested position and offset, then scrolls as usual.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void scrollToPositionWithOffset(int position, int offset) {
                KGLog.d("itsay", position + ":" + offset);
                super.scrollToPositionWithOffset(position, offset);
            }
        };
        bannerPager.setLayoutManager(linearLayoutManager);
        bannerAdapter = new MvBannerAdapter(this, this, null);
        bannerPager.setAdapter(bannerAdapter);
        // Page positions are reduced modulo the banner count before a circle is selected; for
        // example, with 3 banners, newPosition 7 selects circle 1.
        bannerPager.a(new RecyclerViewPager.a_2() {
            @Override
            public void a(int oldPosition, int newPosition) {
                if (banners.size() > 0) {
                    KGLog.d("farm", "newPosition%banners.size() :" + newPosition % banners.size());
                }
                KGLog.d("farm", "old/new :" + oldPosition + "/" + newPosition);
                // Does nothing unless the banners loaded successfully.
                if (bannerState != STATE_NORMAL) {
                    return;
                }
                if (bannerIndicator == null || banners.size() <= 0)
                    return;
                int count = banners.size();
                int realPosition = newPosition % banners.size();
                bannerIndicator.selectCircle(count, realPosition);
            }
        });
    }

    @Override
    protected void addListeners() {
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the arrow first, then shows the popup anchored at titleLayout with the
                // current row passed in.
                goPasswordLogin();
                sortPopup.showAtPosition(titleLayout, currentSortPosition);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int selectedPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Points the scroll helper at the new page's fragment and recomputes whether
                // pull-to-refresh is allowed, then reports the tab.
                onTabSelected(position);
                selectedPosition = position;
                switch (position) {
                    case 0:
                        MvAnalytics.reportRecommendTab();
                        break;
                    case 1:
                        MvAnalytics.reportPopularTab();
                        break;
                    case 2:
                        MvAnalytics.reportNewTab();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollableLayout>() {
            // A pull refreshes only the visible fragment and reloads the category types; banners
            // are not requested again. Each fragment has this activity as its refresh callback,
            // and onPullToRefreshComplete ends the spinner.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollableLayout> refreshView) {
                ((MVMoreFragment) fragments.get(viewPager.getCurrentItem())).refresh();
                ((MvBannerTypeRequest) logic).loadMvTypes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollableLayout> refreshView) {

            }
        });


        ((ScrollableLayout) refreshLayout.getRefreshableView()).setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int currentY, int maxY) {
                KGLog.d("onScroll", "currentY:" + currentY + "   maxY:" + maxY);
            }
        });

        //设置recyclerview的滚动监听，动态改变是否可下拉刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after addListeners. A fragment whose scrollable view is still
                // null at that moment, or is not a RecyclerView, gets no listener, so its pull
                // mode then changes only on tab switches.
                Iterator<MVMoreFragment> iterator = fragments.iterator();
                while (iterator.hasNext()) {
                    MVMoreFragment fragment = iterator.next();
                    View scrollView = fragment.getScrollableView();
                    if (scrollView != null && scrollView instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) scrollView;
                        recyclerView.addOnScrollListener(new PullModeScrollListener(recyclerView));
                    }
                }
            }
        }, 1000);

    }


    /**
     * Points the scroll helper at the current page's fragment, because onTabSelected only runs on
     * later page changes. It then requests banners and types and marks the banner as loading.
     */
    @Override
    protected void beginAction() {
        ((ScrollableLayout) refreshLayout.getRefreshableView()).getHelper().setProvider(fragments.get(viewPager.getCurrentItem()));
        ((MvBannerTypeRequest) logic).loadBanners();
        ((MvBannerTypeRequest) logic).loadMvTypes();
        resetBannerState();
    }

    /**
     * Requests banners and types again; the results arrive through onLogicCallback just like the
     * first load.
     */
    public void getData() {
        ((MvBannerTypeRequest) logic).loadBanners();
        ((MvBannerTypeRequest) logic).loadMvTypes();
    }

    private void resetBannerState() {
        bannerState = STATE_LOADING;
    }

    /**
     * Besides setting the area to 166 dp, this also makes the pager visible; the network receiver
     * path only resizes the area.
     */
    private void showBanner() {
        setBannerHeight(View.VISIBLE);
        bannerPager.setVisibility(View.VISIBLE);
    }

    private void hideBanner() {
        setBannerHeight(View.GONE);
        bannerPager.setVisibility(View.GONE);
    }

    @Override
    protected void initClass() {
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }


    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
    }

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        // Flags 2 and 3 pass setBanners the returned list or null, flags 4 and 6 show the result
        // message, and flag 5 installs the category list; any other flag is ignored.
        switch (flag) {
            case 2:
                setBanners((ArrayList<Banner>) result.getReturnObject());
                break;
            case 3:
                // Null keeps any banners already shown; if none were loaded, it sets STATE_ERROR
                // and hides the area.
                setBanners(null);
                break;
            case 4:
                showToast(result.getMessage());
                break;
            case 5:
                mvTypes = (ArrayList<MVTypes>) result.getReturnObject();
                // An extra entry with number 0 goes first, so popup row 0 is this entry and the
                // server's types start at row 1.
                MVTypes types = new MVTypes();
                types.setKind("全部");
                types.setNumber(0);
                if (mvTypes != null) {
                    mvTypes.add(0, types);
                }
                // A size above 1 means the server sent at least one type. An empty list grows to
                // size 1 and hides the sort row, and so does null.
                if (mvTypes != null && mvTypes.size() > 1) {
                    sortPopup.populateTitles(mvTypes);
                    sortLayout.setVisibility(View.VISIBLE);
                } else {
                    sortLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 6:
                sortLayout.setVisibility(View.INVISIBLE);
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * @param position 选中哪个条目
     * @param type     选中条目对应的分类
     */
    @Override
    public void selectPosition(int position, int type) {
        // Choosing the current row again does nothing. Because currentSortPosition starts at 0,
        // row 0 is ignored until another row has been chosen.
        if (currentSortPosition == position) {
            return;
        }
        sortPopup.highlightPosition(position);
        currentSortPosition = position;
        currentSubPosition = type;
        // All three tabs switch to the new category, each with the same type constant its Bundle
        // was built with.
        recommendFragment.switchType(type, 3);
        hotFragment.switchType(type, 2);
        newFragment.switchType(type, 1);
        showSortTitle(position);
    }

    private void showSortTitle(int position) {
        // Relies on mvTypes having been set by flag 5 with at least position + 1 entries.
        tagText.setText(mvTypes.get(position).getKind());
        MvAnalytics.reportTabSwitch(mvTypes.get(position).getKind());
    }

    @Override
    public void onPullToRefreshComplete(Object... params) {
        // Ends the pull-to-refresh spinner when a fragment reports that its refresh is done.
        refreshLayout.onRefreshComplete();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard matches the one-time registration in goPhoneLogin.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Builds new full-width params on each call: GONE gives 1 px, VISIBLE gives 166 dp converted
     * to pixels, and any other value keeps WRAP_CONTENT. The container stays VISIBLE in every
     * case.
     */
    private void setBannerHeight(int state) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerContainer.setVisibility(View.VISIBLE);
        if (state == View.GONE) {
            params.height = 1;
        } else if (state == View.VISIBLE) {
            params.height = DisplayUtil.dip2px(this, 166.0F);
        }
        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.setLayoutParams(params);
    }

    /**
     * A non-empty input replaces the list and rebuilds the pager. Null leaves existing banners as
     * they are. For example: 2 shown and null in returns early; 0 shown and an empty list in gives
     * STATE_ERROR, then hideBanner; 2 shown and an empty list in keeps STATE_NORMAL.
     */
    public void setBanners(ArrayList<Banner> newBanners) {
        if (banners == null) {
            banners = new ArrayList<>();
        }

        if (banners.size() > 0 && newBanners == null) {
            return;
        }

        if (newBanners != null && newBanners.size() > 0) {

            KGLog.d(TAG, "banners size :" + newBanners.size());
            KGLog
                    .d(TAG, "mArryLoop size :" + bannerPagers.size());
            banners.clear();
            // The emptied pager list is not refilled here, so stopBanner later takes its
            // updataBanner branch.
            bannerPagers.clear();
            banners.addAll(newBanners);
        }

        if (banners.size() > 0) {
            bannerState = STATE_NORMAL;
        } else {
            bannerState = STATE_ERROR;
        }

        if (newBanners != null && newBanners.size() > 0) {
            setupBannerPager();
        }
        updataBanner();
    }

    /**
     * Puts the banners into the adapter, calls the pager's a or b according to isBannerRunning,
     * and moves the indicator to the current position modulo the count. It then shows or hides the
     * area by bannerState. STATE_LOADING is left as it is, and the initial -1 falls to the default
     * branch and shows the 166 dp area.
     */
    public void updataBanner() {
        // The adapter is created lazily; with an empty list and no adapter, nothing below touches
        // bannerAdapter.
        if (bannerAdapter == null && banners.size() > 0) {
            setupBannerPager();
        }
        if (banners.size() > 0) {
            bannerAdapter.setBanners(banners);
            bannerAdapter.notifyDataSetChanged();

            if (isBannerRunning) {
                bannerPager.a("MvMoreActivity");
            } else {
                bannerPager.b("MvMoreActivity");
            }
            int count = banners.size();
            int initIndex = bannerPager.getCurrentPosition() % banners.size();
            bannerIndicator.selectCircle(count, initIndex);
        } else {
            // A count of zero clears the indicator.
            bannerIndicator.selectCircle(0, 0);
        }
        switch (bannerState) {
            case STATE_LOADING:
                resetBannerState();
                break;
            case STATE_NORMAL:
                showBanner();
                break;
            case STATE_ERROR:
                hideBanner();
                break;
            default:
                showBanner();
        }
    }

    /**
     * Acts only while banners are showing. It clears isBannerRunning first, so the updataBanner
     * branch also ends in the b call.
     */
    public void stopBanner() {
        if (bannerState == STATE_NORMAL && banners != null
                && banners.size() > 0) {
            isBannerRunning = false;
            if (bannerPagers.size() > 0) {
                for (LoopRecyclerViewPager v : bannerPagers) {
                    if (v != null) {
                        v.b("MvMoreActivity");
                    }
                }
            } else {
                updataBanner();
            }
        }
    }

    /**
     * Does nothing until the banners have loaded successfully, so onResume on a new screen leaves
     * isBannerRunning false.
     */
    public void startBanner() {
        if (bannerState == STATE_NORMAL && banners != null
                && banners.size() > 0) {
            isBannerRunning = true;
            updataBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBanner();
    }

    private void onTabSelected(int position) {
        ((ScrollableLayout) refreshLayout.getRefreshableView()).getHelper().setProvider(fragments.get(position));
        updatePullMode();
    }


    /**
     * Pull-to-refresh is enabled only while the helper reports the current fragment at its top;
     * otherwise it is disabled.
     */
    private void updatePullMode() {
        if (((ScrollableLayout) refreshLayout.getRefreshableView()).getHelper().isAtTop()) {
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Recomputes the pull mode each time a fragment's list stops scrolling, so reaching the top
     * enables pull-to-refresh again.
     */
    private class PullModeScrollListener extends RecyclerView.OnScrollListener {
        protected RecyclerView recyclerView;

        public PullModeScrollListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updatePullMode();
            }
        }
    }
}
