/*
 * Shows the signed-in user's home page in a pull-to-zoom list, or an inflated login panel when no
 * user is signed in. initObjects builds a HomePresenter, adds a MasterPresenter to it and creates
 * the adapter. findViews already hands that presenter the list header, so initObjects must run
 * first. User data reaches the MasterAdapter through onLogicCallback and updateSong, and onResume
 * refills the adapter from cached data. Pulling the zoom header far enough makes MasterPresenter
 * reload, paging in the header fades the title bar, and a broadcast receiver registered in
 * onViewsReady is unregistered in onDestroy.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.nineoldandroids.view.ViewHelper;
import com.example.zhaodehe.pulltozoomviewlib.OnPullZoomListener;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.myhome.MasterAdapter;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.polling.PollingData;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.PullToZoomXListView;
import com.dalvotix.client.widget.XXNoHeaderListView;

public class MyHomeFragmentForMaster extends SingBaseSupportFragment implements ViewPager.OnPageChangeListener, OnPullZoomListener {
    MasterPresenter masterPresenter;
    MasterAdapter adapter;
    private View topBarView;
    private View titleBarView;

    private View loginView;
    private PullToZoomXListView listView;
    private ViewStub loginStub;
    /**
     * Created with the fragment, registered for four actions in registerReceivers and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver receiver = new MasterReceiver(this);
    private HomePresenter homePresenter;
    private FrescoDraweeView avatarView;
    private View backgroundView;

    public MyHomeFragmentForMaster() {
    }

    /**
     * Sizes the zoom header to a 14:9 width-to-height ratio based on the screen width; for a
     * 1080-pixel-wide screen the height is (int)(1080 / 14f * 9) = 694.
     */
    private void adjustHeaderHeight(PullToZoomXListView listView) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth, (int) (screenWidth / 14f * 9));
        listView.setHeaderLayoutParams(lp);
    }

    /**
     * Called with the zoom view, so both bars are looked up inside the header rather than the
     * fragment root; the top bar starts at 40% opacity and this fragment receives the header
     * pager's scroll events.
     */
    private void initViews(View rootView) {
        topBarView = rootView.findViewById(R.id.rvTopView);
        ViewHelper.setAlpha(topBarView, 0.4f);
        titleBarView = rootView.findViewById(R.id.layout_title);
        masterPresenter.setOnPageChangeListener(this);
    }

    /**
     * Treats the user as signed out when the application's login flag is false or DynamicUtil has
     * no sign value, showing the login panel on the primary colour and hiding the list; otherwise
     * it hides the panel, if one exists, and shows the list on orange.
     */
    private void refreshLoginState() {
        if (!MyApplication.getInstance().isLogin || TextUtils.isEmpty(DynamicUtil.getSign(getActivity()))) {
            // A ViewStub can only be inflated once, so the panel and its two button listeners are
            // created on the first signed-out refresh and reused after that.
            if (loginView == null) {
                loginView = loginStub.inflate();
                loginView.findViewById(R.id.info_layout_btn_login).setOnClickListener(new LoginClickListener(this));
                loginView.findViewById(R.id.info_layout_btn_register).setOnClickListener(new RegisterClickListener(this));
            }
            backgroundView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            loginView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            if (loginView != null) {
                loginView.setVisibility(View.GONE);
            }
            backgroundView.setBackgroundColor(getResources().getColor(R.color.orange));
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The receiver is tied to the activity, so onDestroy must unregister it through the same
     * activity.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvotix.client.new_msg");
        filter.addAction("com.dalvotix.client.unread");
        filter.addAction("com.dalvotix.client.up_success");
        filter.addAction("com.dalvotix.client.connectivity");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Keeps only the magnitude of the pull so onPullZoomEnd can compare it with the header height
     * whatever its sign.
     */
    @Override
    public void onPullZooming(int newScrollValue) {
        Logger.debug("newScrollValue-->"+newScrollValue);
        Logger.debug("HeaderHeight-->"+listView.getHeaderHeight());
        scrollValue = Math.abs(newScrollValue);
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    /**
     * Needs masterPresenter, which initObjects creates, because the list header is handed to it
     * here.
     */
    @Override
    protected void findViews(View rootView) {
        findTitleViews(rootView);
        loginStub = (ViewStub) rootView.findViewById(R.id.homelogin_stub);
        backgroundView = rootView.findViewById(R.id.rbackground);
        backgroundView.setBackgroundColor(getResources().getColor(R.color.orange));
        // The following calls cast the list's root view to XXNoHeaderListView and leave
        // pull-to-load disabled, the footer marked empty and its three hint texts taken from
        // string resources.
        listView = (PullToZoomXListView) rootView.findViewById(R.id.pull_to_zoom_list_view);

        ((XXNoHeaderListView) listView.getRootView()).setPullLoadEnable(false);
        ((XXNoHeaderListView) listView.getRootView()).setFooterEmpty(false);
        ((XXNoHeaderListView) listView.getRootView()).setFooterAutoLoad(false);
        ((XXNoHeaderListView) listView.getRootView()).setFooterEmpty(true);
        ((XXNoHeaderListView) listView.getRootView()).getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        ((XXNoHeaderListView) listView.getRootView()).getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        ((XXNoHeaderListView) listView.getRootView()).getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        ((XXNoHeaderListView) listView.getRootView()).setPullLoadEnable(false);

        masterPresenter.setHeaderView(listView.getHeaderView());
        // The avatar lives inside the zoom view, so updateSong and onLogout draw into the header
        // image.
        avatarView = (FrescoDraweeView) listView.getZoomView().findViewById(R.id.avatar_view);
    }

    /**
     * Handles only action 100001, and only when the result carries a UserInfo; other actions or
     * payloads are ignored.
     */
    @Override
    public void onLogicCallback(LogicResult event, int action) {
        switch (action) {
            case 100001:
                if (event.getReturnObject() instanceof UserInfo) {
                    updateSong((UserInfo) event.getReturnObject());
                }
                break;
        }
    }

    /**
     * A null user is ignored. An empty photo keeps the current avatar, and the adapter gets the
     * latest polling data before the new user info.
     */
    public void updateSong(UserInfo song) {
        if (song != null) {
            if (!TextUtils.isEmpty(song.getPhoto())) {
                avatarView.loadImage(song.getPhoto(), getActivity());
            }
            adapter.setPollingData(PollingData.get(getActivity()));
            adapter.setUserInfo(song);

        }
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    /**
     * The logic object is the MasterPagePresenter from createAdapter, built with this fragment's
     * tag and the fragment itself.
     */
    @Override
    protected BaseLogic createLogic() {
        return createAdapter();
    }

    /**
     * MasterPresenter is added to HomePresenter and attached to this fragment; the adapter starts
     * without data until onResume or updateSong supplies user info.
     */
    @Override
    protected void initObjects() {
        homePresenter = new HomePresenter();
        masterPresenter = new MasterPresenter(getActivity());
        homePresenter.add(masterPresenter);
        masterPresenter.attach(this);
        adapter = new MasterAdapter(getActivity(), null);
    }

    /**
     * With false the footer leaves its empty state and pull-to-load is disabled; with true it only
     * shows the loading indicator, leaving both flags as they were. A layout pass is requested
     * first either way.
     */
    public void setFooterLoading(boolean value) {
        ((XXNoHeaderListView) listView.getRootView()).requestLayout();
        if (!value) {
            ((XXNoHeaderListView) listView.getRootView()).setFooterEmpty(value);
            ((XXNoHeaderListView) listView.getRootView()).setPullLoadEnable(value);
        } else {
            ((XXNoHeaderListView) listView.getRootView()).showLoading();
        }

    }

    /**
     * The adapter is set before the header is sized and before initViews looks up the bars inside
     * the zoom view; the help button is hidden but still gets a listener in setupListeners.
     */
    @Override
    protected void setupViews() {
        titleView.setText("我的");
        helpButton.setImageResource(R.drawable.ico_trans);
        helpButton.setVisibility(View.INVISIBLE);
        playBar.setIsMusicPlayPage(true);
        ((XXNoHeaderListView) listView.getRootView()).setScrollbarFadingEnabled(false);
        ((XXNoHeaderListView) listView.getRootView()).initFooter();
        listView.setAdapter(adapter);
        adjustHeaderHeight(listView);
        setFooterLoading(false);
        initViews(listView.getZoomView());
    }

    @Override
    protected void setupListeners() {
        helpButton.setOnClickListener(new MenuClickListener(this));
        listView.setOnPullZoomListener(this);
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void onViewsReady() {
        refreshData();
        registerReceivers();
    }

    /**
     * Last title-bar alpha computed in onPageScrolled; reused while the pager rests on position 1.
     */
    float alphaValue = 0;
    /**
     * Absolute pull distance of the current zoom gesture, set by onPullZooming and reset to 0 by
     * onPullZoomEnd.
     */
    int scrollValue = 0;

    /**
     * Fades the title bar by a third of the page offset, so an offset of 0.6 gives alpha 0.2; when
     * the pager rests exactly on position 1 the last computed alpha is kept instead of dropping to
     * 0.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.debug("onPageScrolled:" + position);
        if (position == 1 && positionOffset == 0) {
            titleBarView.setAlpha(alphaValue);
        } else {
            alphaValue = (positionOffset / 3);
            Logger.debug("" + (positionOffset / 3));
            titleBarView.setAlpha(alphaValue);
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Reloads only when the pull went past a quarter of the header height, using integer division:
     * with a 694-pixel header the threshold is 173, so a pull of 200 reloads and one of 150 does
     * not. The stored distance is cleared either way.
     */
    @Override
    public void onPullZoomEnd() {
        Logger.debug("onPullZoomEnd-->");
        if (scrollValue > listView.getHeaderHeight() / 4) {
            if (masterPresenter != null) {
                masterPresenter.reload();
            }
        }
        scrollValue = 0;
    }

    /**
     * The login panel follows both the login flag and the sign value, but user info is requested
     * whenever the login flag alone is set; the list then jumps back to its first row.
     */
    @Override
    public void refreshData() {
        refreshLoginState();
        if (MyApplication.getInstance().isLogin) {
            masterPresenter.loadUserInfo(DynamicUtil.getUserId(),null);
        }
        if (listView != null) {
            ((XXNoHeaderListView) listView.getRootView()).setSelection(0);
        }
    }

    @Override
    public void onLogout() {
        refreshLoginState();
        Uri uri = Uri.parse("res://"+ getActivity().getPackageName() +"/"+R.drawable.avatar_default);
        avatarView.setImageURI(uri);
        masterPresenter.clearUserInfo();
    }

    /**
     * Inflated without a parent, so the root's XML layout parameters are not resolved against the
     * container.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master, null);
    }

    /**
     * Tears down the presenters and unregisters the receiver; getActivity() must still return the
     * host at this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        homePresenter.destroy();
        getActivity().unregisterReceiver(receiver);
    }

    protected MasterPagePresenter createAdapter() {
        return new MasterPagePresenter(this.tag, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        homePresenter.pause();
    }

    /**
     * Refills the adapter from PollingData and from the user info cached by SongParser before
     * resuming the presenters.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter.setPollingData(PollingData.get(getActivity()));
        adapter.setUserInfo(SongParser.readCache());
        homePresenter.resume();
    }
}
