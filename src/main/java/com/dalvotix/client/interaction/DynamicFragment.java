/*
 * Shows a paged feed of Dynamic items in a RecyclerView on top of TDataListFragment. A
 * DynamicListRequest presenter makes the network calls and answers through onLogicCallback with an
 * integer code. User actions from DynamicAdapter (like, delete, essence toggle) go to the
 * presenter, and the matching callback then patches dataList at the affected index and notifies
 * the adapter. When the feed is empty, a grid of recommended users is inflated from a ViewStub and
 * filled nine at a time from a buffer that is refilled through the presenter when it runs low.
 * EventBus handlers keep rows in step with follow, essence, like and MV-like changes and with
 * added or removed items, while AutoPlayScrollListener drives video playback over dataList.
 */
package com.dalvotix.client.interaction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.activity.PopupManager;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.doki.entity.UserSupport;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.adapter.DynamicUserAdapter2;
import com.dalvotix.client.interaction.comment.DynamicListRequest;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.model.MvRecord;
import com.dalvotix.client.mv.support.AutoPlayScrollListener;
import com.dalvotix.client.myhome.event.PopularListenEvent;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.GridInset;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The generic ListLogic and RecyclerView.Adapter slots are filled by DynamicListRequest and
 * DynamicAdapter, and code throughout casts presenter and adapter to those types, so the factories
 * below must keep returning them.
 */
public class DynamicFragment extends TDataListFragment<ListLogic, Dynamic, RecyclerView.Adapter> {
    /**
     * Holds PopupManager's isPersonalRecEnabled value, or the last PopularListenEvent.isChecked;
     * true lets the recommendation panel inflate and show, and keeps isRefreshExpired false.
     */
    private boolean loggedIn = true;
    /**
     * Set by callback 6 and read by loadMore, which then delays one page load by 3000 ms and
     * clears it.
     */
    private boolean allFollowed = false;
    private boolean dotActive;
    private boolean dotFunding;
    private DynamicUserAdapter2 recommendAdapter;
    /**
     * Buffer of recommended users not yet displayed; showNextRecommendPage takes nine from its
     * front, and hideRecommendView empties it.
     */
    private ArrayList<User> pendingRecommendUsers;
    private AutoPlayScrollListener mvPlayHelper;
    private MessageLoadingDialog loadingDialog;
    private ViewStub recommendStub;
    private RecyclerView recommendList;
    private View recommendView;
    private TextView followAllButton;
    private TextView changeBatchButton;
    private ImageView loadingIcon;
    /**
     * Holds one 500 ms full turn around the icon's center; the end of that turn re-enables
     * changeBatchButton.
     */
    private AnimationSet loadingAnimation;
    private LogoutDialog deleteConfirmDialog;
    /**
     * True while a recommendation fetch is running; it blocks changeBatchButton clicks and is
     * cleared by callbacks 4 and 5.
     */
    private boolean recommendLoading;
    /**
     * Time in ms of the last callback 32500 that left dataList non-empty; zero means none yet,
     * which keeps isRefreshExpired false.
     */
    private long lastRefreshTime;

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter41();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Builds a new DynamicListRequest from the fragment's tag and this fragment; createPresenter
     * and createLogic each call it, so each gets its own instance.
     */
    protected DynamicListRequest resetRefreshState() {
        return new DynamicListRequest(tag, this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // A null bundle leaves both flags at false.
        if (bundle != null) {
            dotActive = bundle.getBoolean("dotActive", false);
            dotFunding = bundle.getBoolean("dotFunding", false);
        }
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Twenty items per page; checkProbablyPosition divides by pageSize to find the page that
        // should receive the recommendation card.
        setPageSize(20);
        // Read here once, and again after logout.
        loggedIn = PopupManager.getInstance().isPersonalRecEnabled();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The stub stays uninflated until inflateRecommendView runs from showEmpty with loggedIn
        // true.
        recommendStub = (ViewStub) view.findViewById(R.id.recommend_friend);
        noLoginLayout = (RelativeLayout) view.findViewById(R.id.no_login_view);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // With no item animator, notifyItemChanged rebinds rows in place without the default
        // change animation.
        recyclerLayout.getRecyclerView().setItemAnimator(null);
        // A 60 dp bottom clip padding combined with clipToPadding off lets the last rows scroll
        // into the padded area instead of being cut at its edge.
        recyclerLayout.setClipBottomPadding(DisplayUtil.dip2px(getContext(), 60.0F));
        recyclerLayout.getRecyclerView().setClipToPadding(false);
        loadingAnimation = new AnimationSet(true);
        // A pivot at 0.5 of the view's own width and height spins the icon around its center.
        RotateAnimation rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        rotateAnimation.setDuration(500);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // changeBatchButton comes from the same inflated panel as loadingIcon, the only
                // view this animation is started on, so it is set by the time the animation ends.
                changeBatchButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingAnimation.addAnimation(rotateAnimation);
        loadingDialog = new MessageLoadingDialog(getActivity());
        deleteConfirmDialog = new LogoutDialog(getActivity());
        // One dialog serves every delete; onDelete swaps its confirm listener each time so it acts
        // on the item last tapped.
        deleteConfirmDialog.setTitle("确定删除？");
        deleteConfirmDialog.setExitText("确定");
        deleteConfirmDialog.setCancelText("取消");
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        RecyclerView.OnScrollListener stateListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Forwards the idle, dragging or settling state to the adapter; the null check
                // covers scrolls before the adapter exists.
                if (adapter != null) {
                    ((DynamicAdapter) adapter).setScrollState(state);
                }
            }
        };
        recyclerLayout.getRecyclerView().addOnScrollListener(stateListener);
        // The auto-play helper receives the RecyclerView and dataList. pauseMv, setVisibleState,
        // callback 32500 and onDestroy check it for null before use.
        mvPlayHelper = new AutoPlayScrollListener<>(getActivity(), recyclerLayout.getRecyclerView(), dataList);

    }

    @Override
    public void onPause() {
        super.onPause();
        userVisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper's player; skipped when initAdapter never built the helper.
        if (mvPlayHelper != null) {
            mvPlayHelper.releasePlayer();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((DynamicAdapter) adapter).setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(Dynamic dynamic, int position) {
                // Non-video items, and videos whose dynamicType is not 7, toggle praise on the
                // dynamic itself by position. A video with dynamicType 7 goes to parseMv by
                // belongId. Example: type "videos", dynamicType 7, not liked leads to
                // parseMv(belongId, 1).
                if (!"video".equals(dynamic.getType()) && !"videos".equals(dynamic.getType())) {
                    if (!dynamic.isLiked()) {
                        ((DynamicListRequest) presenter).praiseDynamic(dynamic, position);
                    } else {
                        ((DynamicListRequest) presenter).unpraiseDynamic(dynamic, position);
                    }
                } else {
                    // parseMv gets 1 when the item is not liked yet and 2 when it is; unlike
                    // praiseDynamic, no list position is passed.
                    if (7 == dynamic.getDynamicType()) {
                        if (!dynamic.isLiked()) {
                            ((DynamicListRequest) presenter).parseMv(dynamic.getBelongId(), 1);
                        } else {
                            ((DynamicListRequest) presenter).parseMv(dynamic.getBelongId(), 2);
                        }
                    } else {
                        if (!dynamic.isLiked()) {
                            ((DynamicListRequest) presenter).praiseDynamic(dynamic, position);
                        } else {
                            ((DynamicListRequest) presenter).unpraiseDynamic(dynamic, position);
                        }
                    }
                }
            }

            @Override
            public void onDelete(Dynamic dynamic, int position) {
                // Replacing the listener binds rightClick to this dynamic and position. The
                // loading message stays up until onLogicCallback cancels it on the next callback
                // of any code.
                deleteConfirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        loadingDialog.showMessage("正在删除,请稍候...");
                        ((DynamicListRequest) presenter).repost(dynamic, position);
                    }
                });
                deleteConfirmDialog.show();
            }

            @Override
            public void onDynamicReport(Dynamic dynamic, int position) {
                // An item not yet marked as essence is sent to favoriteDynamic at once; an item
                // already marked needs a confirmation tap before unfavoriteDynamic.
                if (!dynamic.isEssenceEd()) {
                    ((DynamicListRequest) presenter).favoriteDynamic(dynamic, position);
                } else {
                    // A fresh dialog per tap, separate from the shared deleteConfirmDialog, so the
                    // two never share a confirm listener.
                    LogoutDialog dialog = new LogoutDialog(getActivity());
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ((DynamicListRequest) presenter).unfavoriteDynamic(dynamic, position);
                        }
                    });
                    dialog.setTitle("确定取消加精华？");
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // requiresLogin always returns true here, so the front layout is always hidden after loadData.
        if (requiresLogin()) {
            hideFrontLayout();
        }
    }

    public void pauseMv() {
        // Public so callers outside the fragment can pause the current video; does nothing before
        // initAdapter has built the helper.
        if (mvPlayHelper != null) {
            mvPlayHelper.pauseCurrentVideo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Only a visible hint starts auto-play scheduling and the stale check; a hidden hint does
        // nothing here beyond the base call.
        if (visible) {
            setVisibleState(visible);
        }
        userVisible = true;
    }

    public void setVisibleState(boolean visible) {
        if (mvPlayHelper != null) {
            // Reached from every onResume and every visible hint, so both can lead to a delayed
            // refresh.
            mvPlayHelper.scheduleAutoPlay(visible);
        }
        refreshIfStale();
    }

    /**
     * This returns without refreshing when isRefreshExpired is false. Otherwise it schedules the
     * delayed refresh.
     */
    public void refreshIfStale() {
        if (!isRefreshExpired()) {
            return;
        }
        startRefreshDelayed();
    }

    /**
     * Puts the refresh header into LOADING after 1000 ms instead of calling refresh directly;
     * skipped when the layout is not built yet.
     */
    private void startRefreshDelayed() {
        if (recyclerLayout != null) {
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerLayout.getRefreshView().setState(RefreshView.a_2.LOADING);
                }
            }, 1000);
        }
    }

    public void refreshFromNetwork() {
        // Returns silently without a network or before the view exists.
        if (!ToolUtils.checkNetwork(getActivity())) return;
        if (recyclerLayout == null) return;
        // If the header already shows LOADING, refresh is called directly. Otherwise the header is
        // put into LOADING after 100 ms, the same step startRefreshDelayed takes after 1000 ms.
        if (recyclerLayout.getRefreshView().getState() == RefreshView.a_2.LOADING) {
            refresh();
        } else {
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerLayout.getRefreshView().setState(RefreshView.a_2.LOADING);
                }
            }, 100);
        }
    }

    private boolean isRefreshExpired() {
        // Stale means loggedIn is false, a refresh time has been recorded, and ten minutes (600000
        // ms) have passed. Example: lastRefreshTime 1000000 and now 1600000 gives 600000, which
        // counts as expired; now 1599999 does not.
        return !loggedIn && lastRefreshTime > 0 && (System.currentTimeMillis() - lastRefreshTime) >= 10 * 60 * 1000;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading state only for an empty list that is not mid load-more while the app
        // reports a login; the visible path below runs in every case.
        if (dataList.size() == 0 && recyclerLayout.getLoadMoreView().getState() != LoadMoreView.a_2.LOADING && MyApplication.getInstance().isLogin) {
            showLoading();
        }
        setVisibleState(true);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
    }

    @Override
    public void onLogoutSuccess() {
        super.onLogoutSuccess();
        // Re-read after logout, and the panel is hidden, which also empties the buffered users
        // once the grid adapter exists.
        loggedIn = PopupManager.getInstance().isPersonalRecEnabled();
        hideRecommendView();
    }

    @Override
    protected void showNoMore() {
        // A feed with no rows, or a load that added nothing (loadedCount 0), goes to the empty
        // state with recommendations; otherwise the footer shows NO_MORE.
        if (dataList.size() == 0 || loadedCount == 0) {
            showEmpty();
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    @Override
    protected void loadMore() {
        // After a follow-all, the next page waits 3000 ms. The flag is cleared inside the
        // runnable, so only the first loadMore after that is delayed. DynamicFragment.super
        // reaches the base loadMore from inside the anonymous class.
        if (allFollowed) {
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    allFollowed = false;
                    DynamicFragment.super.loadMore();
                }
            }, 3000);
        } else {
            super.loadMore();
        }
    }

    /**
     * Asks for page pageNo + 1, so pageNo counts the pages already loaded; checkProbablyPosition
     * and postLatestDynamicPoll compare against it.
     */
    @Override
    protected void requestData() {
        ((DynamicListRequest) presenter).loadData(new Object[]{pageNo + 1});
    }

    protected DynamicAdapter createAdapter41() {
        // Called through createAdapter; every cast of adapter to DynamicAdapter in this class
        // relies on this factory.
        return new DynamicAdapter(getActivity(), dataList, 0, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // Any callback closes the deleting message, whatever its code.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (what) {
            case 13: //   请求可能认识的人
                // Inserts a synthetic "Probably" card at ProbablyPosition, only while personal
                // recommendation is enabled and the position is positive. Example: pos 25 with 40
                // rows inserts at index 25 and notifies that index; pos 25 with 10 rows appends at
                // index 10.
                int pos = MyApplication.getInstance().ProbablyPosition;
                if (PopupManager.getInstance().isPersonalRecEnabled() && pos > 0) {
                    ArrayList<RecommendInfo.DataBean> arrayList = (ArrayList<RecommendInfo.DataBean>) result.getReturnObject();
                    if (arrayList != null && arrayList.size() > 0) {
                        Dynamic dynamic = new Dynamic();
                        dynamic.setType("Probably");
                        dynamic.setProbablyArr(arrayList);
                        // Empty ids keep this card from matching the id lookups in the Dynamic
                        // event handler, which skips rows with an empty dynamicId or belongId.
                        dynamic.setId("");
                        dynamic.setDynamicId("");
                        dynamic.setId("");
                        dynamic.setBelongId("");
                        if (dataList.size() > pos) {
                            dataList.add(pos, dynamic);
                            // Lists under five rows get a full refresh instead of a single insert.
                            if (dataList.size() < 5) {
                                ((DynamicAdapter) adapter).notifyDataSetChanged();
                            } else {
                                ((DynamicAdapter) adapter).notifyItemInserted(pos);
                            }
                        } else {
                            dataList.add(dynamic);
                            if (dataList.size() < 5) {
                                ((DynamicAdapter) adapter).notifyDataSetChanged();
                            } else {
                                ((DynamicAdapter) adapter).notifyItemInserted(dataList.size() - 1);
                            }
                        }
                    }
                }
                break;
            case 32500:
                if (dataList != null && dataList.size() > 0) {
                    // Only a non-empty result sets the timestamp that isRefreshExpired measures
                    // from; the panel is then hidden and auto-play resumed.
                    lastRefreshTime = System.currentTimeMillis();
                }
                hideRecommendView();
                if (mvPlayHelper != null) {
                    mvPlayHelper.resumeAutoPlay();
                }
                break;
            case 4: //推荐的好友拉取完成
                // New users are appended to the buffer before showNextRecommendPage takes nine; if
                // fewer than nine are buffered, it fetches again instead.
                ArrayList<User> users = (ArrayList<User>) result.getReturnObject();
                if (pendingRecommendUsers == null) {
                    pendingRecommendUsers = new ArrayList<>();
                }
                pendingRecommendUsers.addAll(users);
                showNextRecommendPage();
                showRecommendView();
                showContent();
                // Sets up the empty state under the panel: footer at NO_MORE, the plain empty text
                // shown but disabled, and flipper child 0 displayed.
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                noDataText.setText(getEmptyText());
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setEnabled(false);
                viewFlipper.setDisplayedChild(0);
                loadingIcon.setVisibility(View.GONE);
                recommendLoading = false;
                break;
            case 5:
                // Stops the spinner without touching the buffer.
                loadingIcon.setVisibility(View.GONE);
                recommendLoading = false;
                break;
            case 6:
                showToast("全部关注成功");
                // allFollowed makes the next loadMore wait 3000 ms. loggedIn false keeps
                // inflateRecommendView and showRecommendView from showing the panel until the flag
                // is re-read.
                allFollowed = true;
                loggedIn = false;
                recommendAdapter.notifyDataSetChanged();
                hideRecommendView();
                scrollToTop();
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
                break;
            case 1: //取消喜欢
                // arg1 is an index into dataList; it points at the right row only if the list has
                // not shifted since the request.
                int position1 = result.getArg1();
                Dynamic dynamic1 = dataList.get(position1);
                DynamicLikeHelper.unlikeDynamic(getContext(), dynamic1, adapter);
                break;
            case 2://点喜欢
                int position2 = result.getArg1();
                Dynamic dynamic2 = dataList.get(position2);
                DynamicLikeHelper.likeDynamic(getContext(), dynamic2, adapter);
                break;
            case 9: //删除动态回调
                int position = result.getArg1();
                // The removal is notified at its index. If rows remain, a full refresh follows 500
                // ms later, so rows after the gap are bound again with their new indices.
                dataList.remove(position);
                ((DynamicAdapter) adapter).notifyItemRemoved(position);
                if (dataList.size() == 0) {
                    showEmpty();
                } else {
                    notifyAdapterDelayed();
                }
                break;
            case 3:
            case 11:
                // Both codes only show the message carried in the result.
                showToast(result.getMessage());
                break;
            case 104:
                // Marks the row as essence, and code 105 clears the mark; both take arg1 as the
                // list index.
                int position3 = result.getArg1();
                dataList.get(position3).setEssenceEd(true);
                ((DynamicAdapter) adapter).notifyItemChanged(position3);
                break;
            case 105:
                int position4 = result.getArg1();
                dataList.get(position4).setEssenceEd(false);
                ((DynamicAdapter) adapter).notifyItemChanged(position4);
                break;
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // An empty page means no more data; any non-empty page leaves the footer ready for another
        // load, even when it is shorter than pageSize.
        if (list.size() == 0) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    private void scrollToTop() {
        recyclerLayout.getRecyclerView().scrollToPosition(0);
    }

    @Override
    protected void showEmpty() {
        // The list is cleared before the base empty state, so rows left from earlier pages are
        // dropped when showNoMore lands here with loadedCount 0.
        dataList.clear();
        ((DynamicAdapter) adapter).notifyDataSetChanged();
        super.showEmpty();
        KGLog.d(tag, "showNoData");
        inflateRecommendView();
        // LinkMovementMethod lets the ClickableSpan in the text receive taps; the text is enabled
        // again after callback 4 disabled it.
        noDataText.setText(buildEmptyText());
        noDataText.setEnabled(true);
        noDataText.setMovementMethod(LinkMovementMethod.getInstance());
        // The panel check runs 200 ms later, and only if inflateRecommendView produced a view.
        scheduleRecommendCheck();
    }

    protected CharSequence buildEmptyText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString spannableString = SpannableString.valueOf("你关注的人暂时没有动态\n");
        ssb.append(spannableString);
        // The link part is added only when the parent is NewInteractionFragment, since its click
        // calls selectPlaza on that parent.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof NewInteractionFragment) {
            ssb.append("去广场逛逛>");
            // Both spans run from the end of the first line to the end of the builder, so they
            // cover just the appended link text; updateDrawState turns the underline off.
            ssb.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), spannableString.length(), ssb.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ((NewInteractionFragment) parentFragment).selectPlaza();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            ssb.setSpan(clickSpan, spannableString.length(), ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private void inflateRecommendView() {
        // Nothing is inflated while loggedIn is false. Once inflated, the view is kept and reused,
        // since a ViewStub can be inflated only once.
        if (!loggedIn) return;
        if (recommendView == null) {
            recommendView = recommendStub.inflate();
            if (recommendView != null) {
                // An empty listener still makes the panel clickable, so taps on it are consumed
                // there.
                recommendView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                recommendList = (RecyclerView) recommendView.findViewById(R.id.rv_rec_friends);
                recommendAdapter = new DynamicUserAdapter2(this, null);
                recommendList.setAdapter(recommendAdapter);
                // Three columns with 10 dp gaps; a page of nine users fills three rows.
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
                layoutManager.setSmoothScrollbarEnabled(true);
                layoutManager.setAutoMeasureEnabled(true);
                recommendList.setLayoutManager(layoutManager);
                recommendList.addItemDecoration(new GridInset(3, DisplayUtil.dip2px(getContext(), 10.0F), false));
                recommendList.setHasFixedSize(true);
                recommendList.setNestedScrollingEnabled(false);
                followAllButton = (TextView) recommendView.findViewById(R.id.all_fcous);
                changeBatchButton = (TextView) recommendView.findViewById(R.id.take_change);
                loadingIcon = (ImageView) recommendView.findViewById(R.id.loading_icon);
                followAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengEventReporter.reportConcern("关注列表的一键关注");
                        if (!ToolUtils.checkNetwork(getActivity())) {
                            showToast(getString(R.string.err_no_net));
                            return;
                        }
                        // The ids sent are the users currently shown in recommendAdapter, which
                        // must be non-empty.
                        ArrayList<User> users = recommendAdapter.getData();
                        // This early return also keeps deleteCharAt below from running on an empty
                        // builder.
                        if (users == null || users.isEmpty()) return;
                        InteractionUmengStats.reportNewUserFollow(new HashMap<String, String>(), 9); // 点击一键关注按钮
                        StringBuilder userIds = new StringBuilder();
                        for (int i = 0; i < users.size(); i++) {
                            User user = users.get(i);
                            userIds.append(user.getId() + ",");
                        }
                        // Drops the trailing comma: ids 7 and 12 give "7,12," and then "7,12",
                        // which is passed to loadLiveAudio on the presenter.
                        userIds.deleteCharAt(userIds.length() - 1);
                        ((DynamicListRequest) presenter).loadLiveAudio(userIds.toString());
                    }
                });
                changeBatchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while a fetch is running; checked before the network test so
                        // repeated taps do nothing.
                        if (recommendLoading) return;
                        InteractionUmengStats.reportNewUserChange();
                        if (!ToolUtils.checkNetwork(getActivity())) {
                            showToast(getString(R.string.err_no_net));
                            return;
                        }
                        showNextRecommendPage();
                    }
                });
            }
        }
    }

    private void showNextRecommendPage() {
        // With at least nine buffered, the first nine move to the grid. Otherwise the spinner
        // starts, recommendLoading is set and more users are requested, leaving the remainder
        // buffered. Example: 20 buffered show 9, leaving 11, then 2; the third call fetches.
        if (pendingRecommendUsers != null && pendingRecommendUsers.size() >= 9) {
            ArrayList<User> users = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                User user = pendingRecommendUsers.remove(0);
                users.add(user);
            }
            recommendAdapter.setData(users);
            recommendAdapter.notifyDataSetChanged();
        } else {
            loadingIcon.startAnimation(loadingAnimation);
            loadingIcon.setVisibility(View.VISIBLE);
            recommendLoading = true;
            ((DynamicListRequest) presenter).loadFriendRecommend();
        }
    }

    private void showRecommendView() {
        // Needs both the flag and an already inflated view.
        if (loggedIn && recommendView != null) {
            recommendView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRecommendView() {
        if (recommendView != null) {
            recommendView.setVisibility(View.GONE);
        }
        // The buffer is emptied only once the grid adapter exists, so the next showing fetches a
        // fresh batch.
        if (pendingRecommendUsers != null && pendingRecommendUsers.size() > 0) {
            if (recommendAdapter != null) {
                pendingRecommendUsers.clear();
            }
        }
    }

    private void scheduleRecommendCheck() {
        if (recommendView != null) {
            recommendView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // With loggedIn, an empty buffer starts a fetch through showNextRecommendPage,
                    // and a filled one just shows the panel; without it, flipper child 0 reloads
                    // the feed on tap.
                    if (loggedIn) {
                        if (pendingRecommendUsers == null || pendingRecommendUsers.isEmpty()) {
                            loadingIcon.startAnimation(loadingAnimation);
                            loadingIcon.setVisibility(View.VISIBLE);
                            showNextRecommendPage();
                        } else {
                            showRecommendView();
                        }
                    } else {
                        viewFlipper.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                            }
                        });
                    }
                }

            }, 200);
        }
    }

    public void onEventMainThread(Dynamic result) {
        // Matches the first row by dynamicId, or else by belongId, copies comments, shares, likes
        // and liked state, and stops; rows with empty ids never match.
        for (int i = 0; i < dataList.size(); i++) {
            if (!TextUtils.isEmpty(dataList.get(i).getDynamicId()) && dataList.get(i).getDynamicId().equals(result.getDynamicId())) {
                dataList.get(i).setComments(result.getComments());
                dataList.get(i).setShares(result.getShares());
                dataList.get(i).setLiked(result.isLiked());
                dataList.get(i).setLikes(result.getLikes());
                ((DynamicAdapter) adapter).notifyItemChanged(i);
                break;
            } else if (!TextUtils.isEmpty(dataList.get(i).getBelongId()) && dataList.get(i).getBelongId().equals(result.getBelongId())) {
                dataList.get(i).setComments(result.getComments());
                dataList.get(i).setShares(result.getShares());
                dataList.get(i).setLiked(result.isLiked());
                dataList.get(i).setLikes(result.getLikes());
                ((DynamicAdapter) adapter).notifyItemChanged(i);
                break;
            }
        }
    }

    public void onEventMainThread(DynamicHolder holder) {
        // Codes 1 and 7 put the item at the top and scroll there. Code 3 removes it using
        // Dynamic's equals and shows the empty state if the list becomes empty.
        switch (holder.position) {
            case 1:
            case 7:
                if (dataList != null && holder.dynamic != null) {
                    Dynamic item = holder.dynamic;
                    dataList.add(0, item);
                    ((DynamicAdapter) adapter).notifyDataSetChanged();
                    scrollToTop();
                }
                break;
            case 3:
                if (dataList != null && holder.dynamic != null) {
                    Dynamic item = holder.dynamic;
                    dataList.remove(item);
                    ((DynamicAdapter) adapter).notifyDataSetChanged();
                    if (dataList.size() == 0) {
                        showEmpty();
                    }
                }
                break;
        }
    }

    public void onEventMainThread(IntStringHolder result) {
        // message is compared with user ids, and code is written as the new follow status; an
        // empty message ignores the event.
        if (result == null || TextUtils.isEmpty(result.message)) return;
        try {
            for (int i = 0; i < dataList.size(); i++) {
                Dynamic d = dataList.get(i);
                if ("inAD".equals(d.getType())) {//插流类型，不需处理
                    KGLog.d(tag, "CareStatusEvent:插流类型，不需处理");
                } else if ("Probably".equals(d.getType())) {
                    ArrayList<RecommendInfo.DataBean> reArr = d.getProbablyArr();
                    if (reArr != null && reArr.size() > 0) {
                        for (RecommendInfo.DataBean reF : reArr) {
                            if (result.message.equals(reF.getUid())) {
                                reF.setStatus(result.code);
                            }
                        }
                    }
                    ((DynamicAdapter) adapter).notifyDataSetChanged();
                } else {
                    User user = d.getUser();
                    UserSupport support = d.getUserSupport();
                    // A row with a user whose id is positive gets its follow state updated. A row
                    // without such a user but with a matching UserSupport id is removed.
                    if (user != null && user.getId() > 0) {
                        if (result.message.equals(String.valueOf(user.getId()))) {
                            user.setIsFollow(result.code);
                            ((DynamicAdapter) adapter).notifyItemChanged(i);
                        }
                    } else if (support != null && String.valueOf(support.getID()).equals(result.message)) {
                        dataList.remove(i);
                        ((DynamicAdapter) adapter).notifyItemRemoved(i);
                        // Stepping back keeps the loop from skipping the row that moved into index
                        // i; the bound is re-read each pass because the list shrinks.
                        i--;
                        if (dataList.size() == 0) {
                            showEmpty();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(com.dalvotix.client.interaction.dynamic.DynamicHolder holder) {
        if (holder != null) {
            if (holder.dynamic != null) {
                // Every non-ad row for which equalsDynamic returns true is updated, not only the
                // first.
                int total = dataList.size();
                for (int i = 0; i < total; i++) {
                    Dynamic d = dataList.get(i);
                    if ("inAD".equals(d.getType())) {//插流类型，不需处理
                        KGLog.d(tag, "CareStatusEvent:插流类型，不需处理");
                    } else {
                        if (d.equalsDynamic(holder.dynamic)) {
                            d.setEssenceEd(holder.dynamic.isEssenceEd());
                            ((DynamicAdapter) adapter).notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(MvRecord event) {
        if (event == null) return;
        // description is matched against belongId and name must hold a decimal int for the like
        // count; index 1 means liked.
        if (TextUtils.isEmpty(event.description)) return;
        int length = dataList.size();
        for (int i = 0; i < length; i++) {
            Dynamic d = dataList.get(i);
            if ("inAD".equals(d.getType())) {//插流类型，不需处理
                KGLog.d(tag, "MVParseStatusEvent:插流类型，不需处理");
            } else if ("Probably".equals(d.getType())) {
                KGLog.d(tag, "MVParseStatusEvent:可能感兴趣的人，不需处理");
            } else {
                if (event.description.equals(d.getBelongId())) {
                    d.setLikes(Integer.parseInt(event.name));
                    d.setLiked(event.index == 1);
                    ((DynamicAdapter) adapter).notifyItemChanged(i);
                }
            }
        }
    }

    public void onEventMainThread(PopularListenEvent event) {
        // The event flag replaces loggedIn. Turning it off hides the panel and clears the buffer;
        // turning it on shows nothing until the next empty state.
        loggedIn = event.isChecked;
        if (!loggedIn) {
            hideRecommendView();
        }
    }


    @Override
    protected void markPlayPage(ArrayList list) {
        checkProbablyPosition();
        postLatestDynamicPoll(list);
    }

    private void checkProbablyPosition() {
        int pos = MyApplication.getInstance().ProbablyPosition;
        if (pos > 0) {
            // The card is requested while loading the page that holds the position. Example: pos
            // 25 with pageSize 20 gives page 1, so it fires when pageNo is 2; pos 20 also lands on
            // page 2.
            int page = pos / pageSize;
            if (pageNo == page + 1) {
                ((DynamicListRequest) presenter).loadPotentialFriends();
            }
        }
    }

    private void postLatestDynamicPoll(ArrayList<Dynamic> list) {
        // Only on page 1, the first non-null row that is neither "inAD" nor "Probably" is saved as
        // the latest seen item and posted on EventBus; the loop stops there.
        if (pageNo == 1 && list.size() > 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Dynamic t = list.get(i);
                if (t != null && !t.getType().equals("inAD") && !t.getType().equals("Probably")) {
                    NewMessageEntity messageEntity = new NewMessageEntity();
                    messageEntity.setCreateTime(t.getCreatetime());
                    messageEntity.setMessageId(t.getId());
                    KGLog.d("checkMsg", "点击互动--最新:" + messageEntity.getCreateTime());
                    NewMessageEntity.saveCheckMsg(getActivity(), String.valueOf(messageEntity.getCreateTime()), messageEntity.getMessageId());
                    EventBus.getDefault().post(messageEntity);
                    break;
                }
            }
        }
    }

    private void notifyAdapterDelayed() {
        // Skipped when the view or the adapter does not exist yet.
        if (recyclerLayout != null && adapter != null) {
            recyclerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DynamicAdapter) adapter).notifyDataSetChanged();
                }
            }, 500);
        }
    }

    public void onNewDynamicHint() {
        // Acts only inside MainActivity when its current item is 1, its interaction message count
        // is positive and the app reports a login.
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) return;
        if (((MainActivity) getActivity()).getCurrentItem() != 1 || ((MainActivity) getActivity()).getInteractionMsgCount() <= 0 || !MyApplication.getInstance().isLogin)
            return;
        if (getParentFragment() != null && getParentFragment() instanceof NewInteractionFragment) {
            ViewPager viewPager = ((NewInteractionFragment) getParentFragment()).getViewPager();
            if (viewPager != null) {
                // Switches the parent pager to page 0 without animation before refreshing.
                viewPager.setCurrentItem(0, false);
            }
        }
        refreshFromNetwork();
        showToast("你关注的用户有新动态啦，快来看看O(∩_∩)O~");
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有关注人的动态";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

}
