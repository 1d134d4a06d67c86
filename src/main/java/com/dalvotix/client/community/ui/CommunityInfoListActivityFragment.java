/*
 * Shows one community's detail page: a collapsible cover header with counters and a follow or
 * sign-in button, above a three-tab pager of post lists. Detail data either arrives pre-fetched in
 * the arguments or is requested through PostListRequest. Results come back through
 * onLogicCallback, which binds the header and builds the three list fragments on the first
 * successful bind only. EventBus events for new posts, deletions and InfoListItem changes edit the
 * shared detailEntity and its counters in place. Scroll position drives the blur alpha, whether
 * pull-to-refresh is enabled, and the floating follow view.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.widget.ScrollableLayout;
import com.zaltatro.common.widget.VpSwipeRefreshLayout;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.GuideCommunityDialog;
import com.dalvotix.client.community.dialogs.SendTypeDialog;
import com.dalvotix.client.community.active.ApplyActiveActivity;
import com.dalvotix.client.community.active.CircleFansListActivity;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.list.PostListRequest;
import com.dalvotix.client.community.entity.CmyInfoHotEntity;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SignIn;
import com.dalvotix.client.community.fragments.CommunityInfoListFragment;
import com.dalvotix.client.community.widget.TextSizeSpan;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.hof.HofUmsTracker;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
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
import com.dalvotix.client.widget.StickyNavLayout.ZoomImageView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Receives request results through onLogicCallback, because createLogic hands this instance to
 * PostListRequest. It also serves as the retry callback for NoDataViewUtils through requestData.
 */
public class CommunityInfoListActivityFragment extends SingBaseSupportFragment implements View.OnClickListener, NoDataViewUtils.RequestDataCallBack {
    /**
     * Stay null until the first bindDetail. A null allFragment is the signal that the tabs and
     * pager have not been built yet.
     */
    private CommunityInfoListFragment allFragment, featuredFragment, latestFragment;
    /**
     * Header geometry in pixels. It is computed in initListeners before applyHeaderLayout reads
     * it.
     */
    private int headerHeight, headerWidth, headerOffset, collapseOffset;

    /**
     * If the bundle lacks the key, getString can leave cmyTitle null. Every use goes through
     * TextUtils.isEmpty, which treats null and empty alike.
     */
    private String cmyTitle = "", cmyImageUrl;
    private int blockId;
    /**
     * Shared state for the whole page. Callbacks and events mutate it in place, and when it is
     * non-null, loadData binds it without a network request.
     */
    private CmyInfoListDetailEntity detailEntity;
    private SendTypeDialog sendTypeDialog;
    private NoDataViewUtils noDataViewUtils;
    private View loadingRoot, rootLayout, numInfoLayout, hotRankCareLayout, applyActiveView;

    protected BaseLogic createPresenter() {
        return createLogic();
    }

    /**
     * Methods in this class cast logic to PostListRequest before calling it. This factory must
     * therefore keep returning that type, or those casts throw.
     */
    protected PostListRequest createLogic() {
        return new PostListRequest(tag, this);
    }

    private void registerEventBus() {
        // SingBaseSupportFragment.onCreate has already registered this fragment with the EventBus.
    }


    private View rootView;
    private View followView;

    private VpSwipeRefreshLayout swipeRefreshLayout;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private ZoomImageView topBackImage;
    private FrescoDraweeView blurBgImage;

    private TextView worksTextView, descTextView, careNumTextView, noteNumTextView;
    private View hotRankTextView;
    private TextView careButton;
    private View blurBgView;
    private ScrollableLayout scrollableLayout;
    private View seatView;
    private View toApplyView;

    /**
     * Tag values stored on careButton. handleCareClick unboxes the tag and compares it to these
     * two values to choose between the sign-in request and the follow request.
     */
    private int followTag = 0x1;
    private int signTag = 0x2;
    /**
     * The order must match fragmentList (all, featured, latest), because the indicator labels
     * pages by index.
     */
    private String[] tabTitles = new String[]{" 全部 ", " 精华 ", " 最新 "};
    /**
     * Indexed by pager position in onPageScrolled and refreshData. It is filled once in
     * bindDetail.
     */
    private List<CommunityInfoListFragment> fragmentList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_community_info_list;
    }

    @Override
    protected void initState2() {
        return;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        registerEventBus();
        // Without a bundle, blockId stays 0 and detailEntity stays null, so loadData falls through
        // to a network request.
        if (bundle != null) {
            cmyTitle = bundle.getString("CMY_TITLE");
            cmyImageUrl = bundle.getString("CMY_IMG");
            blockId = bundle.getInt("CommunityBlockId");
            // A pre-fetched entity here lets loadData bind the page immediately, with no request.
            detailEntity = (CmyInfoListDetailEntity) bundle.getSerializable("CMY_INFO");
            // Runs as soon as the id is known. checkActiveEntryVisibility later asks the same
            // manager whether the user is a member.
            CommunityManager.getInstance().loadUsers(blockId);
        }
    }

    /**
     * Set after a follow succeeds, so that leaving the page broadcasts the final follow state.
     */
    private boolean refreshOnDestroy = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners that handle position 2, including onEventMainThread(InfoListItem) below, add
        // or subtract one attendee depending on getIs_attend of the posted entity.
        if (refreshOnDestroy) EventBus.getDefault().post(new InfoListItem(detailEntity, 2));
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    /**
     * Only looks views up and wires more_iv. The other click listeners are attached in
     * initAdapter, and sizes are applied in initListeners.
     */
    @Override
    protected void initViews(View rootView) {
        bindTitleBar(rootView);
        this.rootView = rootView;
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // 页卡标题集合
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        topBackImage = (ZoomImageView) rootView.findViewById(R.id.id_stickynavlayout_top_back_img);
        swipeRefreshLayout = (VpSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        scrollableLayout = (ScrollableLayout) rootView.findViewById(R.id.sl_root);
        seatView = rootView.findViewById(R.id.seatView);
        blurBgImage = (FrescoDraweeView) rootView.findViewById(R.id.blur_bg_img);
        blurBgView = rootView.findViewById(R.id.blur_bg_view);
        worksTextView = (TextView) rootView.findViewById(R.id.cmy_works_tv);
        descTextView = (TextView) rootView.findViewById(R.id.cmy_info_list_desct_tv);
        careNumTextView = (TextView) rootView.findViewById(R.id.cmy_care_num_tv);
        noteNumTextView = (TextView) rootView.findViewById(R.id.cmy_note_num_tv);
        hotRankTextView = rootView.findViewById(R.id.hotRankTv);
        careButton = (TextView) rootView.findViewById(R.id.care_btn);
        toApplyView = rootView.findViewById(R.id.to_apply);
        applyActiveView = rootView.findViewById(R.id.to_apply_active);

        loadingRoot = rootView.findViewById(R.id.loading_root);
        rootLayout = rootView.findViewById(R.id.root_layout);
        numInfoLayout = rootView.findViewById(R.id.num_info_layout);
        hotRankCareLayout = rootView.findViewById(R.id.hot_rank_care_layout);
        View moreView = rootView.findViewById(R.id.more_iv);
        moreView.setOnClickListener(this);
        this.followView = rootView.findViewById(R.id.followTv);
    }

    @Override
    protected void initListeners() {
        StatisticsReporter.reportExposure29(getPagePath());
        titleView.setTextSize(20);
        TextPaint tp = titleView.getPaint();
        tp.setFakeBoldText(true);
        noDataViewUtils = new NoDataViewUtils(rootLayout, this);
        // Example at density 2 with a 24px status bar: 160dp is 320px, so headerHeight and
        // headerOffset are both 344. collapseOffset is the title-bar height plus 24.
        headerWidth = ScreenMetrics.screenWidth;
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        int baseSize = DisplayUtil.dip2px(getActivity(), 160f);
        int extendHeight = DisplayUtil.dip2px(getActivity(), 160f);
        headerHeight = extendHeight + statusBarHeight;
        headerOffset = baseSize + statusBarHeight;
        collapseOffset = getResources().getDimensionPixelOffset(R.dimen.b_size_title_bar) + statusBarHeight;
        swipeRefreshLayout.setColorSchemeColors(
                SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // The refresh spinner comes to rest 350px down. The true flag lets it scale while it is
        // being pulled.
        swipeRefreshLayout.setProgressViewEndTarget(true, 350);
        if (StatusBarHelper.isStatusBar()) {
            StatusBarHelper.setTranslucentStatusBar(getActivity(),
                    getActivity().getWindow(), rootView.findViewById(R.id.client_common_title_layout), null);
        }
        // The loading view and the error view both start headerOffset below the top, so the header
        // stays visible above them. A new params object is built for the second view so the two
        // views never share one instance.
        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparam.topMargin = headerOffset;
        loadingRoot.setLayoutParams(lparam);
        lparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lparam.topMargin = headerOffset;
        View dataError = rootView.findViewById(R.id.data_error);
        dataError.setLayoutParams(lparam);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);

        // Shows the generic "圈子" label until bindDetail supplies a title, and only if no title
        // came with the arguments.
        titleView.setText(TextUtils.isEmpty(cmyTitle) ? "圈子" : cmyTitle);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrolled(int currentY, int maxY) {
                // The blur fades in as the header collapses. For example, currentY 150 with maxY
                // 300 gives an alpha of 0.5.
                blurBgImage.setAlpha((float) currentY / maxY);
                // While a refresh runs, the enabled state is left unchanged so the running spinner
                // is not disabled.
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                // Pull-to-refresh is offered only when the header is fully expanded.
                // updateRefreshEnabled then also requires the inner list to be at its top.
                if (currentY == 0) {
                    updateRefreshEnabled();
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
                // Once the header is fully collapsed, the floating follow view appears only if it
                // is hidden, its tag is already set, the tag is not true (not yet following) and
                // the user is logged out. updateCareButton sets the tag, so nothing shows before
                // the first bind.
                if (currentY >= maxY) {
                    if (followView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (followView.getTag() == null) {
                        return;
                    }
                    if (followView.getTag() instanceof Boolean && (Boolean) followView.getTag()) {
                        return;
                    }
                    if (!MyApplication.getInstance().isLogin) followView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Needs headerHeight, headerWidth, headerOffset and collapseOffset, which are assigned
        // above.
        applyHeaderLayout();


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the spinner is stopped through onDrawn so it does not keep
                // spinning.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showToast(getString(R.string.err_no_net));
                    onDrawn();
                    return;
                }
                refreshData();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // On every scroll frame, the header helper is pointed at the page being shown, so
                // collapsing follows that tab's list. The pager has no adapter until bindDetail,
                // so no index is out of range before the list is filled.
                scrollableLayout.getHelper().setProvider(fragmentList.get(position));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        loadCoverImage(cmyImageUrl);
        scrollableLayout.setSlide(false);
    }

    /**
     * Re-requests the detail and reloads only the visible tab. Before the fragments exist, or
     * after detaching, only the detail request is sent.
     */
    private void refreshData() {
        ((PostListRequest) logic).loadPostsPage(blockId, 20);
        if (isDetached() || fragmentList.size() <= 0) {
            return;
        }
        fragmentList.get(viewPager.getCurrentItem()).reload();
    }

    public void onDrawn() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * requestDisallowInterceptTouchEvent(true) asks the scroll layout's ancestors, the swipe
     * layout among them, not to intercept the current touch stream.
     */
    private void updateRefreshEnabled() {
        if (scrollableLayout.getHelper().isAtTop()) {
            swipeRefreshLayout.setEnabled(true);
            scrollableLayout.requestDisallowInterceptTouchEvent(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * followView gets its own listener, but it ends in the same handleCareClick as care_btn, so
     * both go through the same network, login and tag checks.
     */
    @Override
    protected void initAdapter() {
        worksTextView.setOnClickListener(this);
        hotRankTextView.setOnClickListener(this);
        careButton.setOnClickListener(this);
        toApplyView.setOnClickListener(this);
        applyActiveView.setOnClickListener(this);
        careNumTextView.setOnClickListener(this);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCareClick();
            }
        });
    }

    @Override
    protected void loadData() {
        // The pre-fetched entity is wrapped in a LogicResult so it takes the same bind path as a
        // successful request in onLogicCallback.
        if (detailEntity != null) {
            LogicResult _LogicResult = new LogicResult();
            _LogicResult.setReturnObject(detailEntity);
            bindDetail(_LogicResult);
            noDataViewUtils.showContent(null);
            loadingRoot.setVisibility(View.GONE);
            // Header sliding was switched off in initListeners. It is switched on only once
            // content is bound.
            scrollableLayout.setSlide(true);
        } else {
            ((PostListRequest) logic).loadPostsPage(blockId, 20);
        }
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int flag) {
        // Groups several flag values per branch. Each error branch also hides loadingRoot, so the
        // spinner does not sit over the error view.
        switch (flag) {
            case 512:
                bindDetail(logicResult);
                noDataViewUtils.showContent(null);
                loadingRoot.setVisibility(View.GONE);
                scrollableLayout.setSlide(true);
                break;
            case 1024:
            case 1280:
                noDataViewUtils.showServerError(null);
                loadingRoot.setVisibility(View.GONE);
                break;
            case 517:
            case 1285:
                // Unchecked cast: the result object for these flags must be a List of
                // CmyInfoHotEntity.
                pushHotEntities((List<CmyInfoHotEntity>) logicResult.getReturnObject());
                break;
            case 516:
            case 518:
                // Dereferences detailEntity, so these flags rely on a detail already having been
                // bound.
                BackgroundSerivce.startDokiUploadTask(getActivity(), detailEntity.getMusician_id(), DokiConstants.type, "");
                // A SignIn is created when missing so that the day count from arg1 has somewhere
                // to be stored. It is then marked as signed.
                SignIn signIn = detailEntity.getSignIn() == null ? new SignIn() : detailEntity.getSignIn();
                detailEntity.setSignIn(signIn);
                signIn.setDays(logicResult.getArg1());
                signIn.setIs_sign(1);
                showToast(logicResult.getMessage());
                // With is_sign now 1, updateCareButton disables the button and shows the
                // signed-days label.
                updateCareButton();
                break;
            case 1027:
            case 1028:
            case 1283:
            case 1284:
                ToastUtils.show(getActivity(), logicResult.getMessage());
                break;
            case 515:
                ToastUtils.show(getActivity(), logicResult.getMessage());
                detailEntity.setIs_attend(1);
                followView.setVisibility(View.GONE);
                // If a SignIn exists and is unsigned, the count is raised here and the tagged
                // posts are requested. Otherwise the broadcast below reaches this class's own
                // InfoListItem handler. That handler sees the same entity, now with is_attend 1,
                // and adds one. Either branch adds exactly one attendee.
                if (detailEntity.getSignIn() != null && detailEntity.getSignIn().getIs_sign() != 1) {
                    detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() + 1);
                    refreshAttendCount();
                    updateCareButton();
                    refreshOnDestroy = true;
                    ((PostListRequest) logic).loadTagPosts(detailEntity.getId());
                } else {
                    EventBus.getDefault().post(new InfoListItem(detailEntity, 2));
                }
                break;
            case 771:
                ToastUtils.show(getActivity(), logicResult.getMessage());
                // Marks the entity as followed without changing the count. refreshOnDestroy defers
                // the broadcast until the page closes.
                detailEntity.setIs_attend(1);
                updateCareButton();
                refreshOnDestroy = true;
                break;
            case 2048:
                // Shows the "圈子不存在" no-data message in place of the content.
                noDataViewUtils.showNoData(null, "圈子不存在");
                loadingRoot.setVisibility(View.GONE);
                break;
            case 1030:
                EventBus.getDefault().post(new InfoListItem(detailEntity, 2));
                break;
            case 1536:
                noDataViewUtils.showNetError(null);
                loadingRoot.setVisibility(View.GONE);
                showToast(logicResult.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * The first call builds the tabs, the pager and the indicator. Every call then replaces
     * detailEntity and rebinds the header texts, cover and button.
     */
    private void bindDetail(LogicResult logicResult) {
        if (allFragment == null) {
            hotRankCareLayout.setVisibility(View.VISIBLE);
            numInfoLayout.setVisibility(View.VISIBLE);
            allFragment = CommunityInfoListFragment.newInstance(0x0, blockId, getPlayPage(), getPlaySource());
            featuredFragment = CommunityInfoListFragment.newInstance(0x3, blockId, getPlayPage(), getPlaySource());
            latestFragment = CommunityInfoListFragment.newInstance(0x1, blockId, getPlayPage(), getPlaySource());
            fragmentList.add(allFragment);
            fragmentList.add(featuredFragment);
            fragmentList.add(latestFragment);
            // A limit equal to the page count keeps all three tab fragments alive, rather than
            // having them recreated when swiped away.
            viewPager.setOffscreenPageLimit(fragmentList.size());
            viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), fragmentList));
            MagicIndicatorHelper.init(24, 14, getActivity(), magicIndicator, viewPager, Arrays.asList(tabTitles));
            // Starts the collapsing header on the first tab's list. onPageScrolled switches the
            // provider when other tabs are shown.
            scrollableLayout.getHelper().setScrollableView(fragmentList.get(0).getScrollableView());
        }
        detailEntity = (CmyInfoListDetailEntity) logicResult.getReturnObject();
        // Only the all-posts tab receives the detail. Every tab receives the hot entities.
        allFragment.updateDetail(detailEntity);
        pushHotEntities(detailEntity.getTop_fine_post());
        loadCoverImage(detailEntity.getImage());
        // A title passed in the arguments takes priority over the server title.
        if (TextUtils.isEmpty(cmyTitle)) titleView.setText(detailEntity.getTitle());

        descTextView.setText(detailEntity.getDescription());
        // For example, an attend count of 12 and a member name X give "12个X".
        careNumTextView.setText(String.format("%s个%s", detailEntity.getAttend_cnt(), detailEntity.getMember_name()));
        noteNumTextView.setText(String.format("%s个贴子", detailEntity.getPost_cnt()));
        updateCareButton();
        // 活动功能
        checkActiveEntryVisibility();
        showApplyGuideIfNeeded();
    }

    private void showApplyGuideIfNeeded() {
        // getBoolean defaults to true, so the guide shows when the key was never written, provided
        // applying is supported and the apply status is 0.
        if (detailEntity != null && detailEntity.isApply_support() 
                && detailEntity.getCircle_apply_status() == 0
                && AppPreference.getInstance().getBoolean("GuideCommunityDialog_show610960", true)) {
            new GuideCommunityDialog(getActivity()).show();
        }
    }

    private void checkActiveEntryVisibility() {

        // Runs 500ms later on the view's message queue and reads detailEntity at that moment. It
        // can only reveal the entry, never hide it. getId must be a decimal integer string, or
        // parseInt throws.
        applyActiveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (detailEntity == null) return;
                User user = new User();
                user.setId(UserApi.getUserId());
                if (CommunityManager.getInstance().isMember(user, Integer.parseInt(detailEntity.getId()))) {
                    applyActiveView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);

    }

    /**
     * Membership depends on the current user id, so the check is repeated after a login.
     */
    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // 活动功能
        checkActiveEntryVisibility();
    }

    /**
     * The null checks let this run before the tabs exist, for example when the 517 or 1285 result
     * arrives before the detail.
     */
    private void pushHotEntities(List<CmyInfoHotEntity> entity) {
        if (allFragment != null) allFragment.updateHotEntities(entity);
        if (featuredFragment != null) featuredFragment.updateHotEntities(entity);
        if (latestFragment != null) latestFragment.updateHotEntities(entity);
    }

    /**
     * Requires a bound detailEntity. followView's tag records the follow state for the scroll
     * listener. If the user is followed but SignIn is null, careButton keeps its earlier
     * appearance and tag.
     */
    private void updateCareButton() {
        if (detailEntity.getIs_attend() == 1) {
            followView.setTag(true);
            if (detailEntity.getSignIn() != null) {
                if (detailEntity.getSignIn().getIs_sign() != 1) {
                    careButton.setTag(signTag);
                    careButton.setEnabled(true);
                    careButton.setText("签到");
                } else {
                    careButton.setEnabled(false);
                    showSignedDays(String.valueOf(detailEntity.getSignIn().getDays()));
                }
            }
            if (followView.getVisibility() == View.VISIBLE) followView.setVisibility(View.GONE);
        } else {
            followView.setTag(false);
            careButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable.umcsdk_login_btn_bg));
            careButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            careButton.setEnabled(true);
            careButton.setTag(followTag);
            careButton.setText("关注");
        }
    }

    public void onEventMainThread(PostHolder msg) {
        // Positions 0 to 3 insert the post into every tab and request extra block info. Position 6
        // only bumps the post counter. Any other position is ignored.
        switch (msg.getPosition()) {
            case 0:
            case 1:
            case 2:
            case 3:
                dispatchNewPost(msg.getPost());
                ((PostListRequest) logic).loadExtraInfo(blockId);
                break;
            case 6:
                detailEntity.setPost_cnt(detailEntity.getPost_cnt() + 1);
                noteNumTextView.setText(String.format("%s个贴子", detailEntity.getPost_cnt()));
                break;
        }
    }

    /**
     * Skipped before any detail is bound. Otherwise it lowers the post count by one and redraws
     * the counter.
     */
    public void onEventMainThread(DeletePostEvent msg) {
        if (detailEntity == null) return;
        detailEntity.setPost_cnt(detailEntity.getPost_cnt() - 1);
        noteNumTextView.setText(String.format("%s个贴子", detailEntity.getPost_cnt()));
    }

    private void dispatchNewPost(Post post) {
        // A null post is dropped before it reaches any tab.
        if (post == null) {
            return;
        }
        if (allFragment != null) allFragment.updatePost(post);
        if (featuredFragment != null) featuredFragment.updatePost(post);
        if (latestFragment != null) latestFragment.updatePost(post);
    }

    /**
     * Besides the label, this resets careButton's colour, background, tag and click listener.
     */
    private void showSignedDays(String days) {
        careButton.setVisibility(View.VISIBLE);
        careButton.setText(createSignedLabel(days));
        careButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        careButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable.b_shape_circle_t9));
        careButton.setTag(0x1);
        careButton.setOnClickListener(this);
    }

    /**
     * For days "5" the string is "  5天". The image span replaces character 0, and characters 1 to
     * the end are drawn at 12dp.
     */
    private SpannableString createSignedLabel(String days) {
        Drawable drawable = getResources().getDrawable(R.drawable.cmy_detail_signed);
        // Bounds must be set before ImageSpan can draw the drawable. Here they are its intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        String string = "  " + days + "天";
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextSizeSpan(ToolUtils.dip2px(getActivity(), 12)), 1, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * An empty or null cover leaves whatever images are already shown.
     */
    private void loadCoverImage(String cover) {
        if (!TextUtils.isEmpty(cover)) {
            topBackImage.setImageURI(cover);
            blurBgImage.loadResizedImage(cover, 10);
        }
    }

    /**
     * Edits and returns the view's existing params object. The view must already have params from
     * inflation.
     */
    private ViewGroup.LayoutParams applyHeaderSize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = headerHeight;
        layoutParams.width = headerWidth;
        return layoutParams;
    }

    private void applyHeaderLayout() {
        blurBgImage.setLayoutParams(applyHeaderSize(blurBgImage));
        blurBgView.setLayoutParams(applyHeaderSize(blurBgView));
        topBackImage.setLayoutParams(applyHeaderSize(topBackImage));
        ViewGroup.LayoutParams layoutParams = seatView.getLayoutParams();
        // Reserves headerOffset minus collapseOffset. In the density-2 example above, that is
        // 320px minus the title-bar height.
        layoutParams.height = headerOffset - collapseOffset;
        seatView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Each clickable id routes to one helper. followView is handled by its own listener in
        // initAdapter instead.
        switch (v.getId()) {
            case R.id.cmy_care_num_tv:
                openFansList();
                break;
            case R.id.more_iv:
                openIntroduce();
                break;
            case R.id.cmy_works_tv:
                openWorks();
                break;
            case R.id.hotRankTv:
                openHotRank();
                break;
            case R.id.care_btn:
                handleCareClick();
                break;
            case R.id.to_apply:
                openSendDialog();
                break;
            case R.id.to_apply_active:
                openApplyActive();
                break;
        }
    }

    private void openFansList() {
        HofUmsTracker.trackClick2025();
        Intent intent = new Intent(getActivity(), CircleFansListActivity.class);
        intent.putExtra("id", blockId);
        startActivity(intent);
    }

    private void openApplyActive() {
        Intent intent = new Intent(getActivity(), ApplyActiveActivity.class);
        intent.putExtra("block_id", String.valueOf(blockId));
        startActivity(intent);
    }

    /**
     * Checks run in order: network, then login, then the careButton tag. The tag must already hold
     * an Integer, which updateCareButton or showSignedDays sets, or the unboxing fails.
     */
    private void handleCareClick() {
        if (!ToolUtils.checkNetwork(getActivity())) {
            showToastRes(R.string.err_no_net);
            return;
        }
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if ((Integer) careButton.getTag() == signTag) {
            // Sign-in path. Its result comes back to onLogicCallback as a signed state.
            CommunityStats.reportCircleSign();
            ((PostListRequest) logic).searchPosts(detailEntity.getId());
        } else if ((Integer) careButton.getTag() == followTag) {
            // Follow path. Its result is handled by the follow branches of onLogicCallback.
            CommunityStats.reportCircleFollow(0);
            ((PostListRequest) logic).loadPostsFor(detailEntity.getId(), 1);
        }
    }

    private void openWorks() {
        // Unlike the hot-rank and introduce pages, this one has no null guard, so detailEntity may
        // be passed as null.
        Intent intent = new Intent(getActivity(), CommunityWorksActivity.class);
        Bundle _Bundle = new Bundle();
        _Bundle.putInt("CommunityBlockId", blockId);
        _Bundle.putSerializable("CommunityInfoListDetail", detailEntity);
        intent.putExtras(_Bundle);
        SingBaseCompatActivity.putPlayData(intent, getPlayPage(), getPlaySource());
        startActivity(intent);
    }

    private void openHotRank() {
        if (detailEntity == null) return;
        HofUmsTracker.trackClick2027();
        Intent intent = new Intent();
        intent.setClass(getActivity(), CommunityHotRankActyvity.class);
        Bundle _Bundle = new Bundle();
        _Bundle.putSerializable("key_entity", detailEntity);
        intent.putExtras(_Bundle);
        startActivity(intent);
    }

    private void openIntroduce() {
        if (detailEntity == null) return;
        CommunityStats.reportCircleDetail();
        Intent intent = new Intent(getActivity(), CommunityIntroduceActivity.class);
        intent.putExtra("key_entity", detailEntity);
        startActivity(intent);
    }

    /**
     * Login is checked before the entity, so a logged-out user is sent to log in even before the
     * detail loads. The dialog is created once and then reused with the current entity.
     */
    private void openSendDialog() {
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }
        if (detailEntity == null)
            return;
        if (sendTypeDialog == null) {
            sendTypeDialog = new SendTypeDialog(this, 1);
        }
        sendTypeDialog.setDetailEntity(detailEntity).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the dialog once it exists. The dialog's onSendResult
        // receives the request code and decides how to handle it.
        if (sendTypeDialog != null) sendTypeDialog.onSendResult(requestCode, resultCode, data);
    }

    @Override
    public void requestData() {
        loadingRoot.setVisibility(View.VISIBLE);
        loadData();
    }

    public void onEventMainThread(InfoListItem listItem) {
        if (detailEntity == null)
            return;
        // Only events whose entity equals the page's own detailEntity are applied.
        if (!detailEntity.equals(listItem.info))
            return;
        // Position 1 copies the description. Position 2 adds or subtracts one attendee depending
        // on the incoming is_attend, then copies that flag. For example, 10 attendees and
        // is_attend 1 become 11.
        switch (listItem.position) {
            case 1:
                detailEntity.setDescription(listItem.info.getDescription());
                descTextView.setText(detailEntity.getDescription());
                break;
            case 2:
                if (listItem.info.getIs_attend() == 1) {
                    detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() + 1);
                    refreshAttendCount();
                } else {
                    detailEntity.setAttend_cnt(detailEntity.getAttend_cnt() - 1);
                    refreshAttendCount();
                }
                detailEntity.setIs_attend(listItem.info.getIs_attend());
                updateCareButton();
                break;
        }
    }

    /**
     * Uses the same "count plus member name" format as bindDetail, so the counter text stays
     * consistent after local changes.
     */
    private void refreshAttendCount() {
        careNumTextView.setText(String.format("%s个%s", detailEntity.getAttend_cnt(), detailEntity.getMember_name()));
    }
}
