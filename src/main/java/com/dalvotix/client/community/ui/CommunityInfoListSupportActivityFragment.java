/*
 * Shows one community's page: a header with cover image, title, description, member count and a
 * follow or sign-in button, above a three-page ViewPager holding two post lists and a footprint
 * page. loadData asks the PostListRequest logic for data, and each result comes back through
 * onLogicCallback, where an integer tag picks the handling. The first detail result goes to
 * bindCmyInfo, which builds the child fragments and pager once. Later results and EventBus events
 * update the shared detailEntity and the header. The tags stored on careButton (followTag or
 * signTag) and on followButton (attended flag) decide what onFollowClick sends and whether the
 * scroll listener shows the follow button.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.active.ApplyActiveActivity;
import com.dalvotix.client.community.active.CircleFansListActivity;
import com.dalvotix.client.community.dialogs.SendTypeDialog;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SignIn;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.fragments.CommunityInfoFootprintFragment;
import com.dalvotix.client.community.fragments.CommunityInfoListSupportFragment;
import com.dalvotix.client.community.list.PostListRequest;
import com.dalvotix.client.community.widget.TextSizeSpan;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.hof.HofUmsTracker;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Implements RequestDataCallBack so the retry action of the NoDataViewUtils built in initListeners
 * comes back to requestData, and OnClickListener so the header views share one onClick switch.
 */
public class CommunityInfoListSupportActivityFragment extends SingBaseSupportFragment implements View.OnClickListener, NoDataViewUtils.RequestDataCallBack {
    private TextView noteNameTv;
    /**全部*/
    private CommunityInfoListSupportFragment listFragment;
    /**第二个列表*/
    private CommunityInfoListSupportFragment secondListFragment;
    /**音乐人足迹*/
    private CommunityInfoFootprintFragment footprintFragment;
    private ViewPager viewPager;
    private View noteLayout;
    private MagicIndicator magicIndicator;

    private VpSwipeRefreshLayout refreshLayout;
    private ScrollableLayout scrollableLayout;
    private View seatView;
    private FrescoDraweeView blurBgImage;
    private FrescoDraweeView photoIcon;
    private View blurBgView;
    private TextView worksTv;
    /**简介*/
    private TextView descTv;
    private TextView noteNumTv;
    /**关注/签到按钮*/
    private TextView careButton;
    /**申请*/
    private View toApplyView;
    /**申请活动*/
    private View toApplyActiveView;
    /**加载中的根布局*/
    private View loadingView;
    private View rootLayout;
    private View numInfoLayout;
    private View hotRankCareLayout;
    /**关注按钮*/
    private View followButton;

    /**关注标记*/
    private int followTag = 1;
    /**签到标记*/
    private int signTag = 2;
    /**标签标题*/
    private String[] tabTitles = {"  全部   ", "   精华   ", "音乐人足迹"};
    /**列表fragment*/
    private List<TDataListFragmentLazyLoading> fragments = new ArrayList<>();
    /**
     * Pixel sizes set in initListeners. headerHeight and headerTopMargin are both 210 dp plus the
     * status bar height. For example, if 210 dp is 630 px and the bar is 72 px, both are 702.
     */
    private int headerHeight, coverWidth, titleBarHeight, headerTopMargin;
    /**
     * Set after a follow succeeds (tags 771 and 515). onDestroy then posts the entity so other
     * listeners can update their counts.
     */
    private boolean followChanged;
    /**
     * Either restored from saved state in handleArguments or replaced by bindCmyInfo. Several
     * handlers check it for null first, because results and events can arrive before it is set.
     */
    private CmyInfoListDetailEntity detailEntity;
    /**
     * Empty by default, so initListeners shows the fallback title "圈子" and bindCmyInfo replaces it
     * with the entity's own title.
     */
    private String cmyTitle = "";
    private String cmyImageUrl;
    /**
     * pendingPosition stays -1 until a tag 519 result stores its arg1 here and its arg2 in
     * totalCount. onDrawn treats any negative value as not yet known.
     */
    private int blockId, pendingPosition = -1, totalCount;
    /**
     * Set by onDrawn when the position was not yet known. The tag 519 handler clears it after
     * telling the footprint fragment to refresh.
     */
    private boolean waitingFootprintReady;
    /**
     * Created lazily on the first apply click and reused, so onActivityResult can forward results
     * to the same instance.
     */
    private SendTypeDialog infoDialog;
    private NoDataViewUtils noDataView;
    private View rootView;

    @Override
    protected BaseLogic createLogic() {
        // Any override of createPresenter must return a PostListRequest, because every request
        // elsewhere casts logic to that type.
        return createPresenter();
    }

    protected PostListRequest createPresenter() {
        return new PostListRequest(tag, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_community_info_list_support;
    }

    @Override
    protected void initState2() {
    }

    @Override
    protected void handleArguments(Bundle savedInstanceState) {
        // Play arguments are read on every start; the fields below are restored only when the
        // fragment is being recreated.
        loadPlayArgs();
        if (savedInstanceState != null) {
            cmyTitle = savedInstanceState.getString("CMY_TITLE");
            cmyImageUrl = savedInstanceState.getString("CMY_IMG");
            // Uses the same "CommunityBlockId" key that openWorks puts into its bundle.
            blockId = savedInstanceState.getInt("CommunityBlockId");
            detailEntity = (CmyInfoListDetailEntity) savedInstanceState.getSerializable("CMY_INFO");
            // Reloads the restored block's users into CommunityManager, the same manager that
            // showFollowButtonIfFollowing later asks with isMember.
            CommunityManager.getInstance().loadUsers(blockId);
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    private void onAttendChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Position 2 is the value onEventMainThread(InfoListItem) treats as a follow change. There
        // it moves the attend count by one according to the entity's is_attend.
        if (followChanged) {
            EventBus.getDefault().post(new InfoListItem(detailEntity, 2));
        }
    }

    @Override
    protected void initViews(View mainView) {
        bindTitleBar(mainView);
        // Kept so initListeners can find the title layout and the error view after this method
        // returns.
        rootView = mainView;
        noteNameTv = (TextView) mainView.findViewById(R.id.note_name_tv);
        viewPager = (ViewPager) mainView.findViewById(R.id.viewpager);
        noteLayout = mainView.findViewById(R.id.cmy_note_layout);
        magicIndicator = (MagicIndicator) mainView.findViewById(R.id.magic_indicator);
        refreshLayout = (VpSwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        scrollableLayout = (ScrollableLayout) mainView.findViewById(R.id.sl_root);
        seatView = mainView.findViewById(R.id.seatView);
        blurBgImage = (FrescoDraweeView) mainView.findViewById(R.id.blur_bg_img);
        photoIcon = (FrescoDraweeView) mainView.findViewById(R.id.photo_icon2);
        blurBgView = mainView.findViewById(R.id.blur_bg_view);
        worksTv = (TextView) mainView.findViewById(R.id.cmy_works_tv);
        descTv = (TextView) mainView.findViewById(R.id.cmy_info_list_desc_tv);
        noteNumTv = (TextView) mainView.findViewById(R.id.cmy_note_num_tv);
        careButton = (TextView) mainView.findViewById(R.id.care_btn);
        toApplyView = mainView.findViewById(R.id.to_apply);
        toApplyActiveView = mainView.findViewById(R.id.to_apply_active);
        loadingView = mainView.findViewById(R.id.loading_root);
        rootLayout = mainView.findViewById(R.id.root_layout);
        numInfoLayout = mainView.findViewById(R.id.num_info_layout);
        hotRankCareLayout = mainView.findViewById(R.id.hot_rank_care_layout);
        followButton = mainView.findViewById(R.id.followTv);
        // Only the more icon is wired here; the other header views get this listener in
        // initAdapter, and all of them reach the same onClick switch.
        mainView.findViewById(R.id.more_iv).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        StatisticsReporter.reportExposure29(getPagePath());
        titleView.setTextSize(20);
        titleView.getPaint().setFakeBoldText(true);
        noDataView = new NoDataViewUtils(rootLayout, this);
        coverWidth = ScreenMetrics.screenWidth;
        final int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // The header height includes the status bar because the title layout is made translucent
        // below, so the header reaches to the top of the screen.
        headerHeight = DisplayUtil.dip2px(getActivity(), 210) + statusBarHeight;
        headerTopMargin = DisplayUtil.dip2px(getActivity(), 210) + statusBarHeight;
        // Title bar height also includes the status bar. updateLayoutSizes subtracts it from
        // headerTopMargin to size the seat view.
        titleBarHeight = getResources().getDimensionPixelOffset(R.dimen.b_size_title_bar) + statusBarHeight;
        refreshLayout.setColorSchemeColors(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // 设置下拉最终显示的位置
        refreshLayout.setProgressViewEndTarget(true, 350);
        if (StatusBarHelper.isStatusBar()) {
            StatusBarHelper.setTranslucentStatusBar(getActivity(), getActivity().getWindow(), rootView.findViewById(R.id.client_common_title_layout), null);
        }
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The loading view and the error view below get the same top margin, so the header stays
        // visible while content loads or fails.
        loadingParams.topMargin = headerTopMargin;
        loadingView.setLayoutParams(loadingParams);
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        errorParams.topMargin = headerTopMargin;
        rootView.findViewById(R.id.data_error).setLayoutParams(errorParams);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        // Falls back to "圈子" until bindCmyInfo can supply the entity title.
        titleView.setText(TextUtils.isEmpty(cmyTitle)? "圈子": cmyTitle);
        updateLayoutSizes();
        loadCoverImage(cmyImageUrl);
        // Sliding stays off until detail data is bound. loadData with a cached entity and the tag
        // 512 handler both turn it back on.
        scrollableLayout.setSlide(false);
    }

    /**
     * 返回待定位置，尚未获取时先请求数据并返回0
     */
    public int onDrawn() {
        // Returns the known position at once. Otherwise it returns 0, marks waitingFootprintReady
        // and requests loadPostById; when the tag 519 result later arrives, the footprint fragment
        // is told to update.
        int posi = pendingPosition;
        if (posi < 0) {
            waitingFootprintReady = true;
            posi = 0;
            ((PostListRequest) logic).loadPostById(blockId);
        }
        return posi;
    }

    public int getTotalCount() {
        // Taken from arg2 of the tag 519 result; it stays 0 until that result arrives.
        return totalCount;
    }

    private void refreshData() {
        // Always re-requests the header data first, then reloads only the visible tab. A list page
        // gets reload() and the footprint page gets reloadData().
        KGLog.d("toRefreshData....1");
        ((PostListRequest) logic).loadPostsPage(blockId, 20);
        //根据不同的tab刷新不同的fragment
        if(isDetached() || fragments.size() <=0) return;
        if(fragments.get(viewPager.getCurrentItem()) instanceof CommunityInfoListSupportFragment){
            ((CommunityInfoListSupportFragment)fragments.get(viewPager.getCurrentItem())).reload();
        }
        else if(fragments.get(viewPager.getCurrentItem()) instanceof CommunityInfoFootprintFragment){
            ((CommunityInfoFootprintFragment)fragments.get(viewPager.getCurrentItem())).reloadData();
        }
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * 设置下拉刷新是否可用
     */
    private void updateRefreshEnabled() {
        // Pull-to-refresh is allowed only when the inner scrollable view is at its top. The
        // disallow call then stops parent views from taking the touch stream.
        if (scrollableLayout.getHelper().isAtTop()) {
            refreshLayout.setEnabled(true);
            scrollableLayout.requestDisallowInterceptTouchEvent(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void initAdapter() {
        worksTv.setOnClickListener(this);
        careButton.setOnClickListener(this);
        toApplyView.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        toApplyActiveView.setOnClickListener(this);
        // The follow button shown over the collapsed header does the same thing as careButton in
        // onClick.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {

            @Override
            public void onScrolled(int currentY, int maxY) {
                // While a refresh runs, scrolling must not disable the refresh layout, or the
                // spinner would lose its state.
                if (refreshLayout.isRefreshing()) {
                    return;
                }
                // Only at currentY 0 can refresh be re-enabled, and even then only if the inner
                // list is also at its top.
                if (currentY == 0) {
                    updateRefreshEnabled();
                } else {
                    refreshLayout.setEnabled(false);
                }
                KGLog.d(tag, "currentY:" + currentY + "  maxY:" + maxY);
                // When the header is fully collapsed, the follow button appears only if it is
                // hidden and has a tag (its tag is null before updateFollowState first runs). The
                // tag must also say the user has not attended, and the user must not be logged in.
                if (currentY >= maxY) {
                    //已显示、未设置状态或已关注时不处理，未登录时显示关注按钮
                    if (followButton.getVisibility() == View.VISIBLE) return;//已经是显示状态，return
                    if (followButton.getTag() == null) return;

                    if (followButton.getTag() instanceof Boolean) {
                        boolean attended = (Boolean) followButton.getTag();
                        if (attended) return;//已经关注
                    }
                    if (!MyApplication.getInstance().isLogin) {
                        followButton.setVisibility(View.VISIBLE);//显示关注按钮
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                KGLog.d("toRefreshData....0");
                // With no network, the spinner is stopped at once; otherwise it would keep
                // spinning with no request behind it.
                if (!ToolUtils.checkNetwork(getActivity())) {//网络出错时
                    showToast(getString(R.string.err_no_net));
                    stopRefreshing();
                    return;
                }
                refreshData();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll step. Each entry in fragments must implement
                // ScrollableViewProvider, because the cast here is applied to whichever page is at
                // position.
                scrollableLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragments.get(position));
            }

            @Override
            public void onPageSelected(int position) {
                //切换到足迹页时隐藏申请按钮
                if (position == 2) {
                    toApplyView.setVisibility(View.INVISIBLE);
                } else {
                    toApplyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void loadData() {
        ((PostListRequest) logic).loadPostById(blockId);
        if(detailEntity != null){
            LogicResult logicResult = new LogicResult();
            logicResult.setReturnObject(detailEntity);
            bindCmyInfo(logicResult);
            noDataView.showContent(null);
            loadingView.setVisibility(View.GONE);
            scrollableLayout.setSlide(true);
        }
        else {
            ((PostListRequest) logic).loadPostsPage(blockId, 20);
        }

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int tag) {
        // Each tag selects one kind of result from the PostListRequest logic. Tags not listed are
        // ignored.
        switch (tag) {
            case 512:
                // Binds the detail result, then swaps the loading view for content and allows
                // sliding.
                bindCmyInfo(logicResult);
                noDataView.showContent(null);
                loadingView.setVisibility(View.GONE);
                scrollableLayout.setSlide(true);
                break;
            case 771:
                ToastUtils.show(getActivity(), logicResult.getMessage());
                // Marks the cached entity as attended so updateFollowState switches careButton
                // away from the follow state.
                detailEntity.setIs_attend(1);
                updateFollowState();
                followChanged = true;
                break;
            case 1024:
            case 1280:
                // Both tags show the server-error view and hide the loading view.
                noDataView.showServerError(null);
                loadingView.setVisibility(View.GONE);
                break;
            case 2048:
                // Shows the empty view with the text "圈子不存在".
                noDataView.showNoData(null, "圈子不存在");
                loadingView.setVisibility(View.GONE);
                break;
            case 1536:
                noDataView.showNetError(null);
                loadingView.setVisibility(View.GONE);
                showToast(logicResult.getMessage());
                break;
            // Like 771, but also hides the follow button shown over the collapsed header.
            case 515:
                ToastUtils.show(getActivity(), logicResult.getMessage());
                detailEntity.setIs_attend(1);
                followButton.setVisibility(View.GONE);
                updateFollowState();
                followChanged = true;
                break;
            case 517:
            case 1285:
                // Both tags pass the hot list to the two list fragments.
                updateHotEntities((List<CmyInfoHotEntity>) logicResult.getReturnObject());
                break;
            case 519:
                // Records the position and total count, then refreshes the footprint fragment only
                // if onDrawn was waiting for them.
                pendingPosition = logicResult.getArg1();
                totalCount = logicResult.getArg2();
                if (waitingFootprintReady) {
                    if (footprintFragment != null) {
                        footprintFragment.updateWishState();
                    }
                    waitingFootprintReady = false;
                }
                break;
            case 516:
            case 518:
                // Starts the upload task for the musician, then creates SignIn if it is missing.
                // It stores arg1 as the day count and marks the user as signed, so
                // updateFollowState shows the signed days.
                BackgroundSerivce.startDokiUploadTask(getActivity(), detailEntity.getMusician_id(), DokiConstants.SIGN_IN_TYPE, "");
                SignIn signIn = detailEntity.getSignIn();
                if (signIn == null) {
                    signIn = new SignIn();
                    detailEntity.setSignIn(signIn);
                }
                signIn.setDays(logicResult.getArg1());
                signIn.setIs_sign(1);
                showToast(logicResult.getMessage());
                updateFollowState();
                break;
            case 1030:
                // Posts the cached entity with position 2 so InfoListItem listeners update their
                // follow state and counts.
                EventBus.getDefault().post(new InfoListItem(detailEntity, 2));
                break;
            case 1032:
                CmyInfoListDetailEntity returnObject = (CmyInfoListDetailEntity) logicResult.getReturnObject();
                // Copies only the attend flag and the sign-in state from the returned object; the
                // other cached fields stay as they are.
                if (returnObject != null && detailEntity != null) {
                    detailEntity.setIs_attend(returnObject.getIs_attend());
                    detailEntity.setSignIn(returnObject.getSignIn());
                }
                updateFollowState();
                break;
            case 1027:
            case 1028:
            case 1283:
            case 1284:
                // All four tags only show the server message.
                ToastUtils.show(getActivity(), logicResult.getMessage());
                break;
            default:
                break;
        }
    }

    private void bindCmyInfo(LogicResult logicResult) {
        // The child fragments and pager are built only on the first bind; later binds refresh the
        // data only.
        if (listFragment == null) {
            hotRankCareLayout.setVisibility(View.VISIBLE);
            numInfoLayout.setVisibility(View.VISIBLE);
            listFragment = CommunityInfoListSupportFragment.newInstance(0, blockId, getPlayPage(), getPlaySource());
            secondListFragment = CommunityInfoListSupportFragment.newInstance(3, blockId, getPlayPage(), getPlaySource());
            footprintFragment = CommunityInfoFootprintFragment.newInstance(blockId, getPlayPage(), getPlaySource());

            fragments.add(listFragment);
            fragments.add(secondListFragment);
            fragments.add(footprintFragment);
            // An offscreen limit equal to the page count keeps all three pages alive. The scroll
            // helper can then switch to any of them without it being recreated.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragments));
            int py=DisplayUtil.dip2px(getContext(),6);
            MagicIndicatorHelper.initFootPrintTab(22,14,6,-py,0,
                    getActivity(),magicIndicator,viewPager, Arrays.asList(tabTitles),new MagicIndicatorHelper.TitleOnClickListener(){
                        @Override
                        public void onClick(int posi) {
                            // Only clicks on the third tab, the footprint page, are tracked.
                            if(posi == 2){
                                HofUmsTracker.trackClick2026();
                            }
                        }
                    });

            // Sets the first list as the scrollable view before any page scroll has set a
            // provider.
            scrollableLayout.getHelper().setScrollableView(listFragment.getScrollableView());
        }
        // Replaces the cached entity. Only the first list fragment receives the full detail; the
        // second one only gets hot entities and posts.
        detailEntity = (CmyInfoListDetailEntity) logicResult.getReturnObject();
        listFragment.updateDetail(detailEntity);
        updateHotEntities(detailEntity.getTop_fine_post());
        loadCoverImage(detailEntity.getImage());
        if(TextUtils.isEmpty(cmyTitle)){//没有传入标题时使用圈子标题
            titleView.setText(detailEntity.getTitle());
        }
        descTv.setText(String.format("简介:%s",detailEntity.getDescription()));
        // Shows the attend count followed by "位"; for example, 128 becomes "128位".
        noteNumTv.setText(String.format("%s位",detailEntity.getAttend_cnt()));
        noteNameTv.setText(String.format("%s >",detailEntity.getMember_name()));

        updateFollowState();
        showFollowButtonIfFollowing();
    }

    private void showFollowButtonIfFollowing(){
        // The check runs 500 ms later and reads detailEntity at that time. The entity id must be a
        // decimal integer string for parseInt. This code only ever shows the apply-activity view;
        // it never hides it.
        toApplyActiveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (detailEntity == null) return;
                User user = new User();
                user.setId(UserApi.getUserId());
                if (CommunityManager.getInstance().isMember(user, Integer.parseInt(detailEntity.getId()))) {
                    toApplyActiveView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // After login, the member check runs again and the detail page is re-requested, so the
        // follow and sign-in state match the new user.
        showFollowButtonIfFollowing();
        if (logic != null) {
            ((PostListRequest) logic).loadDetailPage(blockId, 20);
        }
    }

    private void updateHotEntities(List<CmyInfoHotEntity> entities) {
        // Null checks let hot results arrive before bindCmyInfo has created the lists; in that
        // case they are dropped.
        if (listFragment != null) {
            listFragment.updateHotEntities(entities);
        }
        if (secondListFragment != null) {
            secondListFragment.updateHotEntities(entities);
        }
    }

    private void updateFollowState() {
        // Requires a non-null detailEntity. If attended and unsigned, careButton becomes a sign-in
        // button tagged signTag. If attended and signed, it is disabled and shows the signed days.
        // If attended with no SignIn, careButton is left unchanged.
        if (detailEntity.getIs_attend() == 1) {  //已经关注
            followButton.setTag(true);
            if (detailEntity.getSignIn() != null) {  //显示签到状态
                if (detailEntity.getSignIn().getIs_sign() != 1) {
                    careButton.setTag(signTag);
                    careButton.setEnabled(true);
                    careButton.setText("签到");
                    careButton.setBackground(getResources().getDrawable(R.drawable.b_shape_circle_cmy_info_care_bg2));
                } else {
                    careButton.setEnabled(false);
                    showSignedDays(String.valueOf(detailEntity.getSignIn().getDays()));
                }
            }
            if (followButton.getVisibility() == View.VISIBLE) {
                followButton.setVisibility(View.GONE);
            }
        } else {  //未关注
            // A false tag lets the scroll listener show the follow button once the header is
            // collapsed.
            followButton.setTag(false);
            careButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable.umcsdk_login_btn_bg));
            careButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            careButton.setEnabled(true);
            careButton.setBackground(getResources().getDrawable(R.drawable.b_shape_circle_cmy_info_care_bg));
            // followTag makes onFollowClick send the follow request.
            careButton.setTag(followTag);
            careButton.setText("关注");
        }
    }

    public void onEventMainThread(PostHolder postHolder) {
        int position = postHolder.getPosition();
        // Positions 0 to 3 insert the post into both lists and re-request extra info. Position 6
        // adds one to the post count. Other positions are ignored.
        if (position == 3 || position == 2 || position == 1 || position == 0) {
            notifyPostAdded(postHolder.getPost());
            ((PostListRequest) logic).loadExtraInfo(blockId);
        } else if (position == 6) {
            detailEntity.setPost_cnt(detailEntity.getPost_cnt() + 1);
            noteNumTv.setText(String.format("%s位",detailEntity.getAttend_cnt()));
        }
    }

    public void onEventMainThread(DeletePostEvent event) {
        // Ignored until the detail has been bound.
        if (detailEntity == null) return;
        detailEntity.setPost_cnt(detailEntity.getPost_cnt() - 1);
        noteNumTv.setText(String.format("%s位",detailEntity.getAttend_cnt()));
    }

    private void notifyPostAdded(Post post) {
        // A null post leaves both lists unchanged.
        if (post != null) {
            if (listFragment != null) {
                listFragment.updatePost(post);
            }
            if (secondListFragment != null) {
                secondListFragment.updatePost(post);
            }
        }
    }

    // 展示已签到n天
    private void showSignedDays(String postDays) {
        // Makes the button visible again and re-registers the click listener, with the signed-days
        // text and its own background.
        careButton.setVisibility(View.VISIBLE);
        careButton.setText(buildSignedText(postDays));
        careButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        careButton.setBackground(getResources().getDrawable(R.drawable.b_shape_circle_cmy_info_care_bg3));
        careButton.setTag(1);
        careButton.setOnClickListener(this);
    }

    /**
     * For days "7", the content is "  7天", four characters long. Index 0 is drawn as the signed
     * icon at its intrinsic size, and indexes 1 to 4 use a 12 dp text size.
     */
    private SpannableString buildSignedText(String days) {
        Drawable drawable = getResources().getDrawable(R.drawable.cmy_detail_signed2);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        ImageSpan imgSpan=new ImageSpan(drawable);
        String content = "  "+days+"天";
        SpannableString spanText=new SpannableString(content);
        spanText.setSpan(imgSpan, 0, 1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new TextSizeSpan(ToolUtils.dip2px(getActivity(),12)), 1, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     *加载封面图片
     */
    private void loadCoverImage(String cmyImg) {
        // A null or empty URL leaves both image views unchanged. The blurred background and the
        // round icon load the same image.
        if(!TextUtils.isEmpty(cmyImg)) {
            blurBgImage.loadResizedImage(cmyImg,10);
            photoIcon.setImageURI(cmyImg);
        }
    }

    private ViewGroup.LayoutParams buildCoverParams(View view) {
        // Changes the view's existing layout params in place, so the view must already have params
        // from its layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = headerHeight;
        params.width = coverWidth;
        return params;
    }

    private void updateLayoutSizes() {
        blurBgImage.setLayoutParams(buildCoverParams(blurBgImage));
        blurBgView.setLayoutParams(buildCoverParams(blurBgView));
        ViewGroup.LayoutParams params = seatView.getLayoutParams();
        // The seat view fills the part of the header below the title bar. For example, a 702 px
        // margin minus a 216 px title bar gives 486 px.
        params.height = headerTopMargin - titleBarHeight;
        seatView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmy_works_tv:
                openWorks();
                break;
            case R.id.care_btn:
                onFollowClick();
                break;

            case R.id.cmy_note_layout://成员
                openFansList();
                break;
            case R.id.to_apply://申请
                showSendDialog();
                break;
            case R.id.to_apply_active:
                openApplyActive();
                break;

            case R.id.more_iv:
                openIntroduce();
                break;
            default:
                break;
        }
    }

    private void openFansList(){
        HofUmsTracker.trackClick2025();
        Intent intent = new Intent(getActivity(), CircleFansListActivity.class);
        // 圈子ID
        intent.putExtra("id", blockId);
        startActivity(intent);
    }

    private void openApplyActive(){
        Intent intent = new Intent(getActivity(), ApplyActiveActivity.class);
        // The block id goes to this screen as a String under "block_id". The fans list receives it
        // as an int under "id".
        intent.putExtra("block_id", String.valueOf(blockId));
        startActivity(intent);
    }

    private void onFollowClick(){
        // Checks run in order: network, then login, then the careButton tag. A signTag tag sends
        // the sign-in request, and a followTag tag sends the follow request with value 1.
        if (!ToolUtils.checkNetwork(getActivity())) {
            showToastRes(R.string.err_no_net);
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        // The tag is unboxed from Integer, so updateFollowState must have set it before the first
        // click.
        if ((Integer) careButton.getTag() ==  signTag) {
            CommunityStats.reportCircleSign();
            ((PostListRequest) logic).searchPosts(detailEntity.getId());
        } else if ((Integer) careButton.getTag() ==  followTag) {
            CommunityStats.reportCircleFollow(0);
            ((PostListRequest) logic).loadPostsFor(detailEntity.getId(), 1);
        }
    }

    private void openWorks() {
        Intent intent = new Intent(getActivity(), CommunityWorksActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CommunityBlockId", blockId);
        // Passes the block id under the same key that handleArguments restores, along with the
        // cached entity and the play data.
        bundle.putSerializable("CommunityInfoListDetail", detailEntity);
        intent.putExtras(bundle);
        SingBaseCompatActivity.putPlayData(intent, getPlayPage(), getPlaySource());
        startActivity(intent);
    }

    private void openIntroduce() {
        // Does nothing until the detail has been bound.
        if(detailEntity == null) return;
        CommunityStats.reportCircleDetail();
        Intent intent = new Intent(getActivity(), CommunityIntroduceActivity.class);
        intent.putExtra("key_entity", detailEntity);
        startActivity(intent);
    }

    private void showSendDialog() {
        // Login is checked before the entity, so an anonymous user is sent to login even before
        // data arrives.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (detailEntity == null) return;
        if (infoDialog == null) {
            infoDialog = new SendTypeDialog(this, 1);
        }
        infoDialog.setDetailEntity(detailEntity).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only once the dialog has been created by showSendDialog.
        if (infoDialog != null) {
            infoDialog.onSendResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void requestData() {
        // Called by the no-data view's retry. It shows the loading view again and repeats the same
        // requests as the first load.
        loadingView.setVisibility(View.VISIBLE);
        loadData();
    }

    public void onEventMainThread(InfoListItem item) {
        // Only events whose entity equals the cached one are handled. Position 2 moves the attend
        // count by one according to the incoming is_attend and copies that flag. Position 1 copies
        // the description and shows it without the "简介:" prefix used in bindCmyInfo.
        if (detailEntity == null) return;
        if (!detailEntity.equals(item.info)) return;
        int position = item.position;
        if (position == 2) {
            if (item.info.getIs_attend() == 1) {
                detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() + 1);
                onAttendChanged();
            } else {
                detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() - 1);
                onAttendChanged();
            }
            detailEntity.setIs_attend(item.info.getIs_attend());
            updateFollowState();
        } else if (position == 1) {
            detailEntity.setDescription(item.info.getDescription());
            descTv.setText(detailEntity.getDescription());
        }
    }
}
