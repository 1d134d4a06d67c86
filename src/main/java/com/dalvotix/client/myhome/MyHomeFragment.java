/*
 * Shows a user's profile page: it reads a user id (and optionally a UserInfo) from the arguments,
 * loads the user from a local cache database and, when needed, from the network, then builds a
 * scrollable header with tab buttons above a pager of child fragments. Work is split across the
 * two handlers of the base class: handleBackgroundMessage does the database and network calls and
 * posts a result code to uiHandler, and handleUiMessage either shows an error page or builds the
 * screen through initScrollView. The viewed user's isSelf flag, stored in isOwnProfile, chooses
 * four pages (with a song-list page) or three, and every index-based switch over pages depends on
 * that choice. Tab clicks, flings and page swipes all end in onScrollChanged, which hides the
 * header content once the adapter's location view sits far enough down the window.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.ServiceException;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.UserCacheDb;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.find.FindDynamicFragment_;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.play.LyFragment;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.client.widget.XScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;

import analytics.event.stats.core.EventStatistics;

@SuppressLint("ValidFragment")
public class MyHomeFragment extends SingBaseWorkerFragment implements RadioGroup.OnCheckedChangeListener, XListView.IXListViewListener, VisitorHeaderCallback {
    /**当前显示的用户id*/
    private int userId ;
    /**当前展示的用户信息*/
    private UserInfo user;

    /**
     * 错误页
     */
    private ViewFlipper contentFlipper;

    /**
     * Toggled as a pair with contentFlipper: loading and success show this layout, while each
     * error code hides it and shows the flipper instead.
     */
    private RelativeLayout contentLayout;

    /**
     * Part of the inflated header; initHeader shows its child 1, and onDetach stops it from
     * flipping.
     */
    private ViewFlipperImpl headerFlipper;
    /**错误页中可点击重新加载的布局*/
    private LinearLayout leftLayout, middleLayout;
    /**
     * Like leftLayout and middleLayout, a click here restarts the cache load, which re-runs the
     * whole cache-or-network decision.
     */
    private RelativeLayout rightLayout;
    /**
     * 加载进度条
     */
    private ProgressBar progressBar;
    /**用户信息缓存数据库*/
    private UserCacheDb cacheDb;

    /** 头部布局对象 */
    private View headerContent;
    /**
     * Set from user.isSelf() only after the user passes the freeze and account-state checks, and
     * it must be set before initScrollView because initFragments, initHeader, the tab listeners
     * and onRefresh all read it to choose page indices.
     */
    boolean isOwnProfile=false;
    /**各个tab标题按钮*/
    private RadioButton tabDynamic, tabSongs, tabWorks, tabComments;
    /**传给头部和作品页的用户id*/
    private int targetUserId = -1;
    /**头部背景视图*/
    private ArrayList<View> headerViews = new ArrayList<View>();
    /**遮罩视图，传给留言页*/
    View anchorView;
    /**tab按钮列表*/
    ArrayList<RadioButton> tabButtons = new ArrayList<RadioButton>();
    /**记录各tab是否有效*/
    boolean[] tabEnabled;

    /**头部区域*/
    private View headerView, emptyView;
    /**tab按钮组*/
    private RadioGroup tabGroup;
    /**
     * Assigned only in initScrollView, after a user has loaded; it hosts the header and the footer
     * ViewPager whose indices the tab listeners and onRefresh use.
     */
    XScrollView scrollView;
    /**头部适配器*/
    private VisitorHeaderAdapter headerAdapter;

    /**tab标题*/
    private ArrayList<String> tabTitles;
    /**fragment页面适配器*/
    private MyHomePagerAdapter pagerAdapter;
    /**加载的fragment对象*/
    private MyWorkFragment2 worksFragment;
    /**
     * Page order in the pager is dynamic, song list, works, lyric for the own profile, and
     * dynamic, works, lyric otherwise; songListFragment stays null in the second case.
     */
    private FindDynamicFragment_ dynamicFragment;
    private LyFragment lyricFragment;
    private MySongListFragment songListFragment;
    /**fragment列表*/
    ArrayList<Fragment> fragments;
    /**加载数据过渡动画对话框*/
    protected LoadingDialog loadingDialog;
    /**
     * 初始化控件
     */
    private void initViews() {
        // 错误页
        contentFlipper = (ViewFlipper) getView().findViewById(R.id.networkErrorFlipper);
        // The error flipper stays hidden until an error code arrives in handleUiMessage.
        contentFlipper.setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.url)).setText("");

        // Each of the three clickable areas on the error page retries by calling
        // loadUserFromCache, not the network load directly.
        leftLayout = (LinearLayout) getView().findViewById(R.id.guanzhuLayout);
        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadUserFromCache();
            }

        });
        middleLayout = (LinearLayout) getView().findViewById(R.id.makeSongLayout);
        middleLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                loadUserFromCache();
            }

        });
        rightLayout = (RelativeLayout) getView().findViewById(R.id.makeLayout);
        rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadUserFromCache();
            }

        });
    }
    /**
     * 发送关闭广播
     */
    private void sendCloseBroadcast() {
        // Sent each time initScrollView builds the page, so a second successful load sends it
        // again.
        Intent intent = new Intent("com.dalvotix.client.colse");
        getActivity().sendBroadcast(intent);
    }
    /** 用户状态是否可用 */
    private boolean checkUserAvailable(UserInfo user) {
        boolean bRet = false;
        // Only account state 1 counts as usable; any other value shows the visitor_user_error text
        // and returns false, so the caller never builds the page. For example, a state of 2 leaves
        // the screen showing only the error message.
        switch (user.getAccountState()) {
            case 1:
                bRet = true;
                break;

            default:
                showErrorMessage(getResources().getString(R.string.visitor_user_error));
                break;
        }
        return bRet;
    }
    /**显示错误信息 并且显示错误布局*/
    private void showErrorMessage(String msg) {
        ((LinearLayout) getView().findViewById(R.id.userInfoLayout)).setVisibility(View.VISIBLE);

        ((TextView) getView().findViewById(R.id.messageTxt)).setText(msg);

    }
    /**
     * The own-profile header layout is the one that holds tabSongs; the other layout is expected
     * to lack it, and the later null checks skip whatever buttons are absent.
     */
    private void initHeader() {
        if (isOwnProfile) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.visitor_profile_vh_header, null);
        } else {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.visitor_profile_h_header, null);

        }

        scrollView.setTitleView(headerView);

        headerFlipper = (ViewFlipperImpl) headerView.findViewById(R.id.headerFlipper);


        emptyView = headerView.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        // Shows the flipper's second child; nothing in this class switches it to another child.
        headerFlipper.setDisplayedChild(1);

        // Buttons are added to tabButtons in the same order as the pager's pages, so list position
        // matches page index.
        tabDynamic = (RadioButton) getHeaderView().findViewById(R.id.tabDynamic);
        tabButtons.add(tabDynamic);
        // tabSongs is only looked up for the own profile, so in the other case it stays null and
        // no listener is attached to it.
        if (isOwnProfile) {
            tabSongs = (RadioButton) getHeaderView().findViewById(R.id.tabSongs);
            tabButtons.add(tabSongs);
        }
        tabWorks = (RadioButton) getHeaderView().findViewById(R.id.tabWorks);
        tabButtons.add(tabWorks);
        tabComments = (RadioButton) getHeaderView().findViewById(R.id.tabComments);
        tabButtons.add(tabComments);

        // A tab click moves the footer pager to its page. Works and comments shift down by one
        // index when there is no song-list page: on another user's profile tabComments goes to
        // index 2, and on the own profile to index 3.
        if (tabDynamic != null) {
            tabDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.getFooterPager().setCurrentItem(0, true);
                }
            });
        }

        if (tabSongs != null) {
            tabSongs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scrollView.getFooterPager().setCurrentItem(1, true);
                    onScrollChanged(0, 0);
                }
            });
        }
        if (tabWorks != null) {
            tabWorks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOwnProfile) {
                        scrollView.getFooterPager().setCurrentItem(2, true);
                    } else {
                        scrollView.getFooterPager().setCurrentItem(1, true);
                    }
                    onScrollChanged(0, 0);
                }
            });
        }

        if (tabComments != null) {
            tabComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOwnProfile) {
                        scrollView.getFooterPager().setCurrentItem(3, true);
                    } else {
                        scrollView.getFooterPager().setCurrentItem(2, true);
                    }

                    onScrollChanged(0, 0);
                }
            });

            // Everything from here to the end of this if block runs only when the header has a
            // tabComments button: the dynamic tab is preselected, and the fling and page-change
            // listeners are attached.
            if (tabDynamic != null) {
                tabDynamic.setSelected(true);
            }
            scrollView.setOnFlingFootListener(new XScrollView.OnFlingFootListener() {
                @Override
                public void onFling(int velocity) {
                    onScrollChanged(0, 0);
                }
            });
            // Keeps the radio buttons in sync when the user swipes between pages, using the same
            // index mapping as the click listeners; an index outside the mapping checks nothing.
            scrollView.getFooterPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    if (isOwnProfile) {
                        switch (position) {
                            case 0:
                                tabDynamic.setChecked(true);
                                break;
                            case 1:
                                tabSongs.setChecked(true);
                                break;
                            case 2:
                                tabWorks.setChecked(true);
                                break;
                            case 3:
                                tabComments.setChecked(true);
                                break;
                        }
                    } else {
                        switch (position) {
                            case 0:
                                tabDynamic.setChecked(true);
                                break;
                            case 1:
                                tabWorks.setChecked(true);
                                break;
                            case 2:
                                tabComments.setChecked(true);
                                break;
                        }
                    }
                    onScrollChanged(0, 0);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }

        // The group's listener is this fragment, whose onCheckedChanged does nothing, so page
        // changes come only from the click listeners above.
        tabGroup = (RadioGroup) headerView.findViewById(R.id.tabGroup);

        tabGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Hides the progress bar and the header content, and sets the title to the user's name.
     */
    private void findHeaderViews() {
        Log.i("msg","findviews");
        headerContent = getView().findViewById(R.id.headerContent);

        progressBar.setVisibility(View.GONE);

        // The title is cleared first so that a null user or a null name leaves it blank rather
        // than stale.
        setTitleText("");
        if (user != null && user.getName() != null)
            setTitleText("" + user.getName());

        headerContent.setVisibility(View.GONE);
    }

    /**初始化头部 adapter*/
    private void setupHeaderAdapter() {
        // No adapter is built without a user, and then no header is attached to the scroll view
        // below.
        if (user != null) {
            // targetUserId starts at -1 and is set from the first loaded user; once it is zero or
            // more it is kept, including a value restored in onCreateView. For example, a first
            // load of user 42 fixes it at 42 for the works page arguments.
            if (targetUserId < 0) {
                targetUserId = user.getId();
            }
            // Both branches pass the same arguments, so the adapter does not depend on
            // isOwnProfile.
            if (isOwnProfile) {
                headerAdapter = new VisitorHeaderAdapter(targetUserId, user, false,
                        getActivity(), this, uiHandler);
            } else {
                headerAdapter = new VisitorHeaderAdapter(targetUserId, user, false,
                        getActivity(), this, uiHandler);
            }

        }
        // A new background view is appended to headerViews on each call, so repeated page builds
        // grow the list.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.visitor_space_bg, null);

        headerViews.add(view);
        RelativeLayout header=null;
        if (headerAdapter != null) {
            header = (RelativeLayout) headerAdapter.getHeaderLayout();
            Log.i("dd","setheadq");
            scrollView.setHeader(header,R.id.alpahaLayout1, headerAdapter.getTabLayout());

        }
        scrollView.setXListViewListener(this);
    }

    /**从参数中读取用户id和用户信息*/
    protected void readArguments() {
        // Bundle.getInt returns 0 for a missing id, which onActivityCreated then rejects because
        // it requires an id above zero.
        userId = getArguments().getInt("com.dalvotix.client.userId");
        user = (UserInfo) getArguments().getSerializable("com.dalvotix.client.userInfo");
    }

    /**初始化显示界面效果*/
    private void initScrollView() {
        // The order matters: scrollView must be found first because the later steps use it, and
        // setupHeaderAdapter fixes targetUserId before initFragments passes it to the works page.
        // refreshViews sets headerContent before initHeader attaches the listeners that call
        // onScrollChanged, which uses it.
        scrollView= (XScrollView) getView().findViewById(R.id.scrollView);
        scrollView.setXListViewListener(this);

        // 头部
        notifyVisitorInfo();
        setupHeaderAdapter();
        scrollView.init();
        initFragments();
        sendCloseBroadcast();
        refreshViews();
        initHeader();

    }
    /**初始化fragment 列表*/
    private void initFragments() {
        // The fragments are rebuilt on each call, and the pager adapter is created with
        // getChildFragmentManager, so the pages are nested in this fragment.
        fragments = new ArrayList<>();
        if (isOwnProfile) {
            tabEnabled = new boolean[]{true, true, true};
            //动态
            dynamicFragment = new FindDynamicFragment_();
            Bundle bundle = new Bundle();
            bundle.putString("com.dalvotix.client.dynamic.action", "com.dalvotix.client.dynamic.user");
            bundle.putSerializable("com.dalvotix.client.dynamic.user", user);
            dynamicFragment.setArguments(bundle);
            //歌单
            songListFragment = MySongListFragment.newInstance();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable("User", user);
            songListFragment.setArguments(bundle2);
            //留言
            lyricFragment = LyFragment.newInstance(false);
            //作品
            worksFragment = MyWorkFragment2.createInstance(null);
            Bundle data = new Bundle();
            // The works page receives targetUserId under the key "UserIDs" with Type 1; the same
            // keys are used in both branches.
            data.putInt("UserIDs", targetUserId);
            data.putInt("Type", 1);
            worksFragment.setArguments(data);
            fragments.add(dynamicFragment);
            fragments.add(songListFragment);
            fragments.add(worksFragment);
            fragments.add(lyricFragment);
            tabTitles = new ArrayList<>();
            tabTitles.add("动态");
            tabTitles.add("歌单");
            tabTitles.add("作品");
            tabTitles.add("留言");
            pagerAdapter = new MyHomePagerAdapter(this, getChildFragmentManager(), fragments, tabTitles);
            // The offscreen limit equals the page count (4 here, 3 below), so every page stays
            // alive while the user swipes.
            scrollView.setOffscreenPageLimit(4);
            scrollView.setXScrollAdapter(pagerAdapter);
            Log.i("dd", "setAdapter1");
        } else {
            tabEnabled = new boolean[]{true, true, true};
            //动态
            dynamicFragment = new FindDynamicFragment_();
            Bundle bundle = new Bundle();
            bundle.putString("com.dalvotix.client.dynamic.action", "com.dalvotix.client.dynamic.user");
            bundle.putSerializable("com.dalvotix.client.dynamic.user", user);
            dynamicFragment.setArguments(bundle);
            //留言
            lyricFragment = LyFragment.newInstance(false);
            //作品
            worksFragment = MyWorkFragment2.createInstance(null);
            Bundle data = new Bundle();
            data.putInt("UserIDs", targetUserId);
            data.putInt("Type", 1);
            worksFragment.setArguments(data);
            fragments.add(dynamicFragment);
            fragments.add(worksFragment);
            fragments.add(lyricFragment);
            tabTitles = new ArrayList<>();
            tabTitles.add("动态");

            tabTitles.add("作品");
            tabTitles.add("留言");
            pagerAdapter = new MyHomePagerAdapter(this, getChildFragmentManager(), fragments, tabTitles);
            scrollView.setOffscreenPageLimit(3);
            scrollView.setXScrollAdapter(pagerAdapter);
            Log.i("dd", "setAdapter2");
        }
    }

    /**刷新视图，头部和scrollview*/
    private void refreshViews() {
        // Runs findHeaderViews first so that headerContent is set before onScrollChanged reads it.
        findHeaderViews();
        onScrollChanged(0,0);
    }


    /**显示加载动画*/
    private void showLoadingAnim() {
        // loadingDialog is only created in onActivityCreated when there is no saved state, so
        // after a restore it stays null and no dialog is shown.
        if (loadingDialog != null && !loadingDialog.isShowing()&& getActivity()!=null) {
            loadingDialog.show("正在加载中...");
        }
    }
    /**
     * The alpha and top arguments are ignored. The method reads the window y position of the
     * adapter's location view and hides headerContent when that position is more than 70dp
     * (converted to pixels by AppUtil.dip2px) below the top. Without an adapter the array stays
     * {0, 0} and nothing is hidden. If the converted threshold is 210 px, a y of 300 hides the
     * content and a y of 150 leaves it alone.
     */
    public void onScrollChanged(int alpha, int top) {

        int locationArray[] = new int[2];
        if (headerAdapter != null) {
            headerAdapter.getLocationView().getLocationInWindow(locationArray);
        }
        if (locationArray[1] > AppUtil.dip2px(getActivity(), 70.0F)) {

            headerContent.setVisibility(View.GONE);
        }
    }
    /**设置背景图片**/
    @Override
    public void onBackgroundBitmap(Bitmap bitmap) {
        // Passes the header's background bitmap on to the scroll view for drawing.
        scrollView.setBitmap(bitmap);

    }
    /******************消息处理相关************/
    @Override
    protected void handleUiMessage(Message msg) {

        // The base class handles the message first; this switch then maps each result code from
        // handleBackgroundMessage to a screen state.
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 4097:
                break;

            // 用户信息加载成功（缓存）
            case 131074:
                // This is the cache-success path. A freeze status of 1 only shows the freeze tip.
                // Otherwise the account state is checked, and only a usable user sets isOwnProfile
                // and builds the page.
                if (user != null) {
                    if (user.getFreezeStatus() == 1) {
                        // 用户已冻结
                        showErrorMessage(getResources().getString(R.string.freeze_tip_1));
                        dismissLoadingAnim();
                    } else {
                        if (checkUserAvailable(user)) {
                            isOwnProfile = user.isSelf();
                            initScrollView();
                            // Unlike the network-success case below, this path also shows the
                            // content layout and hides the error flipper itself.
                            contentLayout.setVisibility(View.VISIBLE);
                            contentFlipper.setVisibility(View.GONE);

                        }

                        dismissLoadingAnim();
                    }
                }
                break;

            // 从网络重新加载
            case 131075:
                // Sent by the cache path when the cached record is missing or has freeze status -1
                // while the network is up.
                loadUserFromNetwork();
                contentLayout.setVisibility(View.VISIBLE);
                contentFlipper.setVisibility(View.GONE);

                break;

            // 连接错误
            case 196609:
                // Each error code dismisses the dialog and swaps content for the error flipper,
                // choosing its child: 196609 shows child 0, 196611 shows child 1 and 196610 shows
                // child 2.
                dismissLoadingAnim();
                contentFlipper.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contentFlipper.setDisplayedChild(0);
                break;

            // 用户不存在
            case 196610:
                dismissLoadingAnim();
                contentFlipper.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contentFlipper.setDisplayedChild(2);
                Log.i("hzd","klsll");
                break;

            // 加载失败
            case 196611:
                dismissLoadingAnim();
                contentFlipper.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                contentFlipper.setDisplayedChild(1);
                break;

            // 用户信息加载成功（网络）
            case 196612:
                // Same checks as the cache-success case; the visibility of content and error views
                // is left as loadUserFromNetwork set it.
                if (user != null) {
                    if (user.getFreezeStatus() == 1) {
                        // 用户已冻结
                        showErrorMessage(getResources().getString(R.string.freeze_tip_1));
                        dismissLoadingAnim();
                    } else {
                        if (checkUserAvailable(user)) {
                            isOwnProfile = user.isSelf();
                            Log.i("hzd","initUi");
                            initScrollView();

                        }

                        dismissLoadingAnim();
                    }
                }
                break;

            default:
                break;
        }}

    /**
     * Hides the progress bar, pushes the user field (not the info argument) to the activity, and
     * sets the title from the new info's name.
     */
    @Override
    public void onUserInfoChanged(UserInfo info) {
        progressBar.setVisibility(View.GONE);
        if (info != null) {
            notifyVisitorInfo();
            setTitleText(info.getName());

        }

    }
    public View getHeaderView() {
        return headerView;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Runs on the worker handler, so the database and network calls here stay off the UI
        // thread; results reach the screen only as codes posted to uiHandler.
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            // 从网络加载用户信息
            case 65537:

                try {
                    // The network result replaces the user field, and the success code is posted
                    // before the record is written to the cache.
                    user = new DynamicUtil().getUserInfo(userId);

                    if (user != null) {
                        uiHandler.sendEmptyMessage(196612);
                        cacheDb.saveUserInfo(user);
                    } else {
                        uiHandler.sendEmptyMessage(196611);
                    }
                    dismissLoadingAnim();
                } catch (ServiceException e) {
                    uiHandler.sendEmptyMessage(196609);
                    e.printStackTrace();
                } catch (ApiException e) {
                    uiHandler.sendEmptyMessage(196611);
                    e.printStackTrace();
                }

                break;
            // 从本地缓存加载用户信息
            case 65538:

                // The cache database is opened only here, so the network branch depends on this
                // branch running first; it does, because network loads are requested through the
                // 131075 code that this branch posts.
                cacheDb = new UserCacheDb(getActivity(), "client_user_cache5");
                user = cacheDb.getUserInfo(String.valueOf(userId));

                if (user != null) {
                    // While online, a fresh copy is fetched and saved to the cache if the activity
                    // is still running, but the decision below still uses the cached record. Any
                    // exception from this refresh is ignored.
                    try {
                        if (AppUtil.isNetworkAvailable(getActivity())) {

                            UserInfo latestUser;
                            latestUser = new DynamicUtil().getUserInfo(userId);
                            if (!(getActivity() == null || getActivity().isFinishing())) {
                                if (latestUser != null) {
                                    cacheDb.saveUserInfo(latestUser);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Freeze status -1 triggers a network retry when online and the user-not-found
                    // code when offline; status 0 or 1 goes to the cache-success handling; any
                    // other value posts no message.
                    switch (user.getFreezeStatus()) {
                        case -1:
                            if (!(getActivity() == null || !AppUtil.isNetworkAvailable(getActivity()))) {
                                uiHandler.sendEmptyMessage(131075);
                            } else {
                                uiHandler.sendEmptyMessage(196610);
                            }


                            break;
                        case 0:
                        case 1:
                            uiHandler.sendEmptyMessage(131074);

                            break;

                        default:
                            break;
                    }
                } else {
                    // A missing cache record follows the same online/offline choice as status -1.
                    if (!(getActivity() == null || !AppUtil.isNetworkAvailable(getActivity()))) {
                        uiHandler.sendEmptyMessage(131075);
                    } else {
                        uiHandler.sendEmptyMessage(196610);
                    }

                }

                break;

            default:
                break;
        }

    }

    /**从网络加载用户信息*/
    private void loadUserFromNetwork() {
        // Shows the loading dialog and content layout on the UI thread before handing the fetch to
        // the worker.
        showLoadingAnim();
        contentLayout.setVisibility(View.VISIBLE);
        workerHandler.sendEmptyMessage(65537);
    }
    /**关闭加载动画*/
    private void dismissLoadingAnim() {
        // Also called from the worker thread after a network load, as well as from the UI handler.
        if (loadingDialog != null && getActivity()!=null) {
            loadingDialog.dismiss();

        }
    }

    /**
     * Reloads the header data when the application-wide needRefresh flag is set; the flag is not
     * cleared here.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (headerAdapter != null) {
            if (MyApplication.getInstance().needRefresh)
                headerAdapter.loadData(0);
        }
    }
    /**
     * Casts the host to VisitorActivity, so this fragment must be hosted by that activity whenever
     * it is attached.
     */
    public void notifyVisitorInfo() {
        if (getActivity() != null) {
            ((VisitorActivity) getActivity()).setUserInfo(user);
        }
    }

    /**从数据库中获取用户信息*/
    final void loadUserFromCache() {
        // Every load starts here, both from the delayed call in onActivityCreated and from the
        // retry areas on the error page; the worker decides whether the network is needed.
        showLoadingAnim();
        contentLayout.setVisibility(View.VISIBLE);
        workerHandler.sendEmptyMessage(65538);
    }
    /**
     * Show and hide the progress bar that findHeaderViews and onUserInfoChanged also hide.
     */
    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }
    public void hideProgress(){

        progressBar.setVisibility(View.GONE);
    }
    /**
     * Pull-to-refresh handler: offline it only shows a three-second toast. Online it reloads the
     * header, then refreshes the page at the current pager index using the same per-profile
     * mapping as the tabs. For example, index 1 reloads the song list on the own profile but the
     * works page on another user's.
     */
    @Override
    public void onRefresh() {
        if (!AppUtil.isNetworkAvailable(getActivity())) {
            ToastUtils.getKGToast(getActivity(), "无网络连接", 3000).show();
        }
        else {

            int currentItem = scrollView.getFooterPager().getCurrentItem();
            Logger.debug("hzd", "onrefresh: p " + currentItem);
            headerAdapter.loadData(0);
            if (headerAdapter != null) {
                headerAdapter.refresh();
            }
            if (isOwnProfile) {
                switch (currentItem) {
                    case 0:
                        dynamicFragment.refresh();
                        // Only the dynamic page sends an analytics event, and the extra statistics
                        // event is recorded only when debug logging is on.
                        MobclickAgent.onEvent(getActivity(), "v4_5_0_self_refresh");
                        if (Logger.isDebug()) {
                            EventStatistics.getInstance().onEvent("个人主页-近况下拉刷新", 1);
                        }
                        break;
                    case 1:
                        songListFragment.onRefresh();
                        break;
                    case 2:
                        worksFragment.onLoadData(true);
                        break;
                    case 3:
                        lyricFragment.refreshList(true);
                        break;
                }
            } else {
                switch (currentItem) {
                    case 0:
                        dynamicFragment.refresh();
                        MobclickAgent.onEvent(getActivity(), "v4_5_0_self_refresh");
                        if (Logger.isDebug()) {
                            EventStatistics.getInstance().onEvent("个人主页-近况下拉刷新", 1);
                        }
                        break;
                    case 1:
                        worksFragment.onLoadData(true);
                        break;
                    case 2:
                        lyricFragment.refreshList(true);
                        break;
                }
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    public void updateRefreshTime() {

    }

    /**
     * readArguments and initViews run before the id check so the error-page views exist. An id of
     * zero or less shows a toast, finishes the activity and returns before any load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        initViews();
        if (userId<=0) {
            showToast("参数传递错误,请重试");
            Logger.debug(getClass().getSimpleName(), "参数传递错误,请重试");
            getActivity().finish();
            return;
        }
        // The dialog is created and shown only on a fresh start, not after a restore.
        if (savedInstanceState == null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            showLoadingAnim();
        }

        // The cache load starts 150 ms after this point, posted on the UI handler, which then
        // sends the request to the worker.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUserFromCache();
            }
        }, 150L);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    }

    /**
     * Restores the user and targetUserId saved by onSaveInstanceState under the same keys;
     * onActivityCreated runs afterwards and readArguments assigns user again from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_myhome_layout, null);
        if (savedInstanceState != null) {
            user = (UserInfo) savedInstanceState.getSerializable("User");
            targetUserId = savedInstanceState.getInt("Uid");
        }
        contentLayout = (RelativeLayout) root.findViewById(R.id.contentLayout);
        anchorView = root.findViewById(R.id.mask);
        progressBar = (ProgressBar) root.findViewById(R.id.progressbar);
        // mView holds the same root view that is returned, and getView() in the init methods
        // resolves against it.
        mView = root;

        return root;
    }

    /**
     * Releases the header adapter and drops the page fragment and dialog references; the header
     * flipper gets its detach callback called directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (headerAdapter != null) {
            headerAdapter.release();
        }
        lyricFragment = null;
        worksFragment = null;
        dynamicFragment = null;
        songListFragment = null;
        Log.i("msg", "myhomefragment4");
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        Log.i("hzd","lkljk");
        if (headerFlipper != null) {
            headerFlipper.onDetachedFromWindow();
        }
    }

    /**
     * Both flippers stop only when headerFlipper exists, which means the page was built.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (headerFlipper != null) {
            headerFlipper.stopFlipping();
            contentFlipper.stopFlipping();
        }
    }

    /**
     * Saves the user and targetUserId under the keys "User" and "Uid", which onCreateView reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null){
            outState.putSerializable("User",user);
            outState.putInt("Uid",targetUserId);
        }
    }

}
