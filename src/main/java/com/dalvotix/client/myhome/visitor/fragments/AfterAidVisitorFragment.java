/*
 * Shows one user's Dynamic posts in a sticky-nav RecyclerView and loads them page by page through
 * the UserDynamicList logic. Each result is applied in onLogicCallback according to its what code.
 * The dynamics list is shared with the adapter, the video auto-player and the divider's skip
 * checker, so every change to it is followed by an adapter notify. A list index i maps to adapter
 * position i + adapter.getFromType(). Scroll callbacks load the next page at the bottom and show
 * or hide the host VisitorActivity's bottom bar, while event-bus events and player callbacks keep
 * rows in step with changes made elsewhere.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.util.AppContextProvider;
import com.zaltatro.common.widget.ScrollableHelper;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.release.event.DynamicItem;
import com.dalvotix.client.interaction.FanclubUmsReport;
import com.dalvotix.client.interaction.event.DynamicEssenceEvent;
import com.dalvotix.client.interaction.adapter.AfterAidDynamicAdapter;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.event.FollowEvent;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.comment.DynamicVideoAutoPlayer;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.dialog.UserDynamicList;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.StickyNavLayout.DividerItemDecoration2;
import com.dalvotix.client.widget.StickyNavLayout.RecycleViewForStickNav;
import com.dalvotix.client.widget.StickyNavLayout.StickyScrollListener;

import java.util.ArrayList;

public class AfterAidVisitorFragment extends SingBaseSupportFragment implements ScrollableHelper.ViewProvider, NoDataViewUtils.RequestDataCallBack, StickyScrollListener.ScrollCallback {
    private RecycleViewForStickNav recyclerView;
    /**
     * The adapter, the auto-player and the divider's skip checker all hold this same list, so it
     * must be changed in place rather than replaced.
     */
    protected ArrayList<Dynamic> dynamics = new ArrayList<>();
    private AfterAidDynamicAdapter adapter;
    /**
     * Running total of rows received from load results; zero marks the first load, which clears
     * the list and resets pageIndex to 1. Deletions and event-bus inserts do not change it.
     */
    protected int loadedCount = 0;
    /**
     * Last page applied; every request asks for pageIndex + 1, so the first request is page 1.
     */
    protected int pageIndex = 0;
    protected int pageSize = 20;
    /**
     * Cleared when a page comes back empty, or on code 32503 while rows are shown; once false,
     * loadMoreDynamics only shows a toast.
     */
    protected boolean hasMore = true;
    private int userId;
    private View errorLayout;
    DividerItemDecoration2 itemDecoration;
    private DynamicVideoAutoPlayer scrollPlayHelper;
    private MessageLoadingDialog loadingDialog;
    private ConfirmDialog confirmDialog;
    private User user;

    /**
     * 是否显示提示
     */
    private volatile boolean tipVisible = false;
    /**
     * Monitor shared by scheduleTip and onScrollDown around their use of tipVisible; the Runnable
     * posted by scheduleTip runs after the block has exited.
     */
    private Object lock = new Object();
    @Override
    protected BaseLogic createLogic() {
        // Subclasses can swap the logic by overriding createPresenter, but every logic call below
        // casts it to UserDynamicList, so any replacement must be one.
        return createPresenter();
    }

    protected UserDynamicList createPresenter() {
        return new UserDynamicList(tag, this);
    }
    /**
     * Recomputes tipVisible at once, or after 300 ms by posting to the RecyclerView, which also
     * puts the work on the UI thread; recyclerView must already be bound by initViews.
     */
    public void scheduleTip(final boolean immediately) {
        synchronized (lock) {
            if (immediately) {
                updateTipVisibility();
            } else {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTipVisibility();
                    }
                }, 300);
            }
        }
    }
    /**
     * Sets tipVisible to whether the layout_more view inside the adapter's jumpToFind holder
     * starts below the screen, e.g. a top of 2100 on a 1920-pixel screen gives true. Nothing
     * changes when the list is empty, when no holder is returned, or when the
     * first_in_visitor_after_aid_tip pref is false; an unset pref counts as true.
     */
    private void updateTipVisibility() {
        if (dynamics.size() > 0 && adapter != null && adapter.jumpToFind() != null
                && PrefsHelper.getBoolean(getContext(), "first_in_visitor_after_aid_tip", true)) {
            View convertView = adapter.jumpToFind().itemView;
            RelativeLayout tip = (RelativeLayout) convertView.findViewById(R.id.layout_more);
            int[] pos = new int[2];
            tip.getLocationOnScreen(pos);
            int screenHeight = AppContextProvider.getScreenHeight(recyclerView.getContext());
            if (pos[1] > screenHeight) {
                tipVisible = true;
            } else {
                tipVisible = false;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes are not resolved against container.
        return inflater.inflate(R.layout.fragment_visitor_after_aid, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row and asks the auto-player to resume with the visible flag; adapter must
        // exist by the first resume or this throws.
        adapter.notifyDataSetChanged();
        updatePlayState(true);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Any returning result dismisses the loading dialog shown for a delete, whatever its code.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (what) {
            case 1:// 取消点赞
            {
                // arg1 is an index into dynamics. The count drops by one but never below zero,
                // e.g. 5 becomes 4 and 0 stays 0.
                int pos = result.getArg1();
                Dynamic dynamic = dynamics.get(pos);
                dynamic.setLiked(false);
                dynamic.setLikes(dynamic.getLikes() > 0 ? dynamic.getLikes() - 1 : 0);
                adapter.notifyItemChanged(adapter.getFromType() + pos);
                break;
            }
            case 2:// 点赞
            {
                int pos = result.getArg1();
                Dynamic dynamic = dynamics.get(pos);
                dynamic.setLiked(true);
                dynamic.setLikes(dynamic.getLikes() + 1);
                adapter.notifyItemChanged(pos + adapter.getFromType());
                break;
            }
            case 3:
                String msg = result.getMessage();
                showToast(msg);
                break;
            case 9:
                // Removes the row at arg1 from both the list and the adapter. With fewer than five
                // rows left the bottom bar is shown, and at zero the error layout appears, e.g.
                // going from 5 rows to 4 shows the bar.
                int pp = result.getArg1();
                dynamics.remove(pp);
                adapter.notifyItemRemoved(pp + adapter.getFromType());
                if (dynamics.size() < 5) {
                    showBottomBar();
                }
                if (dynamics.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;

            case 104:
                // Codes 104 and 105 set or clear the essence flag of the row at arg1 and redraw
                // only that row.
                int addePos = result.getArg1();
                dynamics.get(addePos).setEssenceEd(true);
                adapter.notifyItemChanged(addePos + adapter.getFromType());

                break;

            case 105:
                int cancelEssencePos = result.getArg1();
                dynamics.get(cancelEssencePos).setEssenceEd(false);
                adapter.notifyItemChanged(cancelEssencePos + adapter.getFromType());
                break;


            // load dynamic list
            case 32500:
                hideErrorView();
                ArrayList<Dynamic> list = null;
                // The first result replaces the list and sets pageIndex to 1; later results append
                // and advance pageIndex by one.
                if (loadedCount == 0) {
                    dynamics.clear();
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                // The return object must be a non-null ArrayList<Dynamic> for the cast and addAll
                // to succeed.
                list = (ArrayList<Dynamic>) result.getReturnObject();
                dynamics.addAll(list);
                loadedCount += list.size();
                if (list.size() == 0) {
                    hasMore = false;
                } else {
                    // A short first page (under 10 rows) triggers one more request at once, e.g. 6
                    // rows on page 1 asks for page 2. An empty page clears hasMore instead.
                    if (pageIndex == 1 && list.size() < 10) {
                        loadMoreDynamics();
                    }
                }

                adapter.notifyDataSetChanged();
                // Resumes auto-play once the new rows are bound.
                if (scrollPlayHelper != null) {
                    scrollPlayHelper.resumeAutoPlay();
                }
                break;

            case 32501:
            case 32502:
            case 32504:
                // With no rows, the error layout replaces the list; otherwise the rows already
                // shown stay and only the message is toasted.
                if (dynamics.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast(result.getMessage());
                }
                break;

            case 32503:

                // With rows already shown, this stops further paging instead of showing the error.
                if (dynamics.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    hasMore = false;
                }
                break;
        }
    }

    private void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Playback is started when the page becomes visible and paused when it is hidden.
        if (isVisibleToUser) {
            updatePlayState(isVisibleToUser);
        } else if (scrollPlayHelper != null) {
            scrollPlayHelper.pauseCurrentVideo();
        }
    }
    /**
     * Does nothing until initListeners creates the auto-player, so visibility hints that arrive
     * before view setup are dropped.
     */
    public void updatePlayState(boolean isVisibleToUser) {
        if (scrollPlayHelper != null)
            scrollPlayHelper.postAutoPlayWithFlag(isVisibleToUser);
    }
    @Override
    public void onPlaybackError() {
        // Rebinds every row after the base class handles the event; the playback callbacks below
        // follow the same pattern.
        super.onPlaybackError();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackEnd() {
        super.updateSongOnPlaybackEnd();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void updateSongOnPlaybackInit() {
        super.updateSongOnPlaybackInit();
        adapter.notifyDataSetChanged();

    }

    public void onEventMainThread(Dynamic dynData) {
        // Copies comments, shares, likes and liked state from a posted Dynamic into every row with
        // the same id and redraws each match. Row ids must be non-null, since equals is called on
        // them.
        for (int i = 0; i < dynamics.size(); i++) {
            if (dynamics.get(i).getId().equals(dynData.getId())) {
                dynamics.get(i).setComments(dynData.getComments());
                dynamics.get(i).setShares(dynData.getShares());
                dynamics.get(i).setLiked(dynData.isLiked());
                dynamics.get(i).setLikes(dynData.getLikes());
                adapter.notifyItemChanged(i + adapter.getFromType());
            }
        }
    }

    public void onEventMainThread(FollowEvent event) {
        if (event == null) {
            return;
        }
        for (int i = 0; i < dynamics.size(); i++) {
            // User ids are compared as text, so the row user's id is turned into a string first,
            // e.g. 42 becomes "42".
            if (event.userId.equals("" + dynamics.get(i).getUser().getId())) {
                dynamics.get(i).getUser().setIsFollow(event.isFollow);
                adapter.notifyItemChanged(i + adapter.getFromType());
            }
        }
    }

    public void onEventMainThread(DynamicItem item) {
        if (item == null)
            return;
        if (item.dynamic.getUserSupport() == null)
            return;

        if (item.type == 7 || item.type == 1) {
            // Event types 7 and 1 insert the post just below the leading run of essence rows, e.g.
            // flags [true, true, false] give index 2. Posts whose getUserSupport() is null were
            // already ignored above.
            int topIndex = 0;
            for (int i = 0; i<dynamics.size() && dynamics.get(i).isEssenceEd(); i++) {
                topIndex = i + 1;
            }
            // The error layout is hidden before the first row is added to an empty list.
            if (dynamics.size() == 0) {
                hideErrorView();
            }
            dynamics.add(topIndex, item.dynamic);
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(final DynamicEssenceEvent event) {
        boolean updateAdapter;
        if (event == null || event.dynamic == null) {
            return;
        }
        // Rows of type inAD are never compared. Every other row that equalsDynamic the event's
        // post takes the event's essence flag and is redrawn.
        int n = dynamics.size();
        for (int i = 0; i < n; i++) {
            Dynamic dyn = dynamics.get(i);
            if (!"inAD".equals(dyn.getType())) { // 过滤广告
                updateAdapter = dyn.equalsDynamic(event.dynamic);
                if (updateAdapter) {
                    dyn.setEssenceEd(event.dynamic.isEssenceEd());
                    adapter.notifyItemChanged(i + adapter.getFromType());
                }
            }
        }
    }

    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected void handleArguments(Bundle arg) {
        // The arguments must carry a User under the key "User"; its id becomes userId for every
        // request.
        user = (User) arg.getSerializable("User");
        userId = user.getId();

    }

    @Override
    protected void initState2() {

    }

    @Override
    protected void initViews(View parentView) {
        recyclerView = (RecycleViewForStickNav) parentView.findViewById(R.id.recycle_stick_nav);
        errorLayout = parentView.findViewById(R.id.errorLayout);
        initWidgets();
    }

    protected void initWidgets() {
        // With no item animator, notify calls redraw rows in place.
        recyclerView.setItemAnimator(null);
        itemDecoration = new DividerItemDecoration2(getContext(), 0, R.drawable.divider_line);
        itemDecoration.setSkipChecker(new DividerItemDecoration2.SkipChecker() {
            @Override
            public int getSkipPosition() {
                // Reports dynamics.size() as the skip position, e.g. 12 rows give 12, and -1 for
                // an empty list.
                if (dynamics == null || dynamics.size() <= 0) {
                    return -1;
                }
                return dynamics.size();
            }
        });
        recyclerView.addItemDecoration(itemDecoration);
        // One confirm dialog serves every delete; onDelete replaces its right-click listener each
        // time, so the dialog acts on the latest row.
        confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setMessage("确定删除？");
        confirmDialog.setRightText("确定");
        confirmDialog.setLeftText("取消");
        loadingDialog = new MessageLoadingDialog(getContext());
    }


    @Override
    protected void initListeners() {
        recyclerView.setOnScrollStatusListener(this);

        // The auto-player scans the same dynamics list. Its IndexMapper reads adapter only when
        // called, so adapter need only exist by the time a position is mapped.
        scrollPlayHelper = new DynamicVideoAutoPlayer<>(getActivity(), recyclerView, dynamics);
        scrollPlayHelper.setIndexMapper(new DynamicVideoAutoPlayer.IndexMapper() {
            @Override
            public int mapPosition(int listPosition) {
                return adapter.toAdapterPosition(listPosition);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initAdapter() {
        adapter = new AfterAidDynamicAdapter(getActivity(), dynamics, 1003, this);
        DampLinearLayoutManager layoutManager = new DampLinearLayoutManager(getContext());
        layoutManager.setDampRatio(0.8);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(final Dynamic dynamic, final int position) {
                // Video posts, and videos posts whose dynamicType is 7, go through loadMvInfo
                // keyed by belongId, with 1 when the post is not yet liked and 2 when it is. All
                // other posts use supportDynamic or opposeDynamic with the row position.
                if ("video".equals(dynamic.getType()) || ("videos".equals(dynamic.getType()) && 7 == dynamic.getDynamicType())) {
                    //click like
                    if (!dynamic.isLiked()) {
                        FanclubUmsReport.reportLike();
                        //like
                        ((UserDynamicList) logic).loadMvInfo(dynamic.getBelongId(), 1);

                    } else {
                        //oppose
                        ((UserDynamicList) logic).loadMvInfo(dynamic.getBelongId(), 2);
                    }
                } else {
                    if (!dynamic.isLiked()) {
                        FanclubUmsReport.reportLike();
                        //like
                        ((UserDynamicList) logic).supportDynamic(dynamic, position);

                    } else {
                        //oppose
                        ((UserDynamicList) logic).opposeDynamic(dynamic, position);
                    }

                }
            }

            @Override
            public void onDelete(final Dynamic dynamic, final int position) {
                confirmDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        FanclubUmsReport.reportDelete();
                        // onLogicCallback dismisses this dialog when any result returns.
                        loadingDialog.showMessage("正在删除,请稍候...");
                        ((UserDynamicList) logic).ignoreDynamic(dynamic, position);
                    }
                });
                confirmDialog.show();

            }

            @Override
            public void onDynamicReport(final Dynamic dynamic, final int position) {
                // A post without the essence flag calls followDynamicUser at once. An essence post
                // needs confirmation in a fresh dialog before unfollowDynamicUser is called.
                if (!dynamic.isEssenceEd()) {
                    FanclubUmsReport.reportSelect();
                    ((UserDynamicList) logic).followDynamicUser(dynamic, position);
                } else {
                    ConfirmDialog cancelDialog = new ConfirmDialog(getActivity());
                    cancelDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                        @Override
                        public void rightClick() {
                            FanclubUmsReport.reportCancelSelect();
                            ((UserDynamicList) logic).unfollowDynamicUser(dynamic, position);
                        }
                    });
                    cancelDialog.setMessage("确定取消加精华？");
                    cancelDialog.show();
                }

            }
        });
        adapter.setUser(user);
    }

    @Override
    protected void loadData() {

        // On the first call pageIndex is 0 and the list is empty, so page 1 is requested with the
        // cursor "0".
        loadMoreDynamics();

    }

    //动态载入数据
    private void loadMoreDynamics() {
        // Sends the last row's id as a cursor, or "0" when that entry is null or the list is
        // empty, together with pageSize, the login sign, userId as text and user.
        if (hasMore) {
            if (dynamics.size() > 0)
                ((UserDynamicList) logic).loadAfterAidDynamics(pageIndex + 1, pageSize, UserApi.getLoginSign(MyApplication.getContext()), String.valueOf(userId), dynamics.get(dynamics.size() - 1) != null ? dynamics.get(dynamics.size() - 1).getId() : "0", user);
            else
                ((UserDynamicList) logic).loadAfterAidDynamics(pageIndex + 1, pageSize, UserApi.getLoginSign(MyApplication.getContext()), String.valueOf(userId), "0", user);
        } else {
            showToast("暂无更多数据");
        }
    }

    public void showBottomBar() {
        // Does nothing when the fragment is detached or hosted by any other activity;
        // hideBottomBar applies the same check.
        if (getActivity() != null && getActivity() instanceof VisitorActivity) {
            ((VisitorActivity)getActivity()).showBottomView();
        }
    }

    public void hideBottomBar() {
        if (getActivity() != null && getActivity() instanceof VisitorActivity) {

            ((VisitorActivity)getActivity()).hideBottomView();


        }
    }
    @Override
    public void onScrollUp() {
        showBottomBar();
    }

    @Override
    public void onScrollDown() {
        // Scrolling down hides the bar; only a tip flag that is already true triggers an immediate
        // recheck.
        hideBottomBar();
        synchronized (lock) {
            if (tipVisible) {
                AfterAidVisitorFragment.this.scheduleTip(true);
            }
        }
    }

    @Override
    public void onScrolledToTop() {

    }

    @Override
    public void onScrolledToBottom() {
        // Reaching the bottom requests the next page, or toasts once hasMore is false.
        loadMoreDynamics();
    }

    @Override
    public void requestData() {
        // Retry hook for the no-data view: requests again and brings the bottom bar back.
        loadMoreDynamics();
        showBottomBar();
    }

    @Override
    public View getScrollableView() {
        // Gives ScrollableHelper the RecyclerView whose scroll position it tracks.
        return recyclerView;
    }
}
