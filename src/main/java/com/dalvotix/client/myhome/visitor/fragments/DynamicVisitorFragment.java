/*
 * Shows one user's dynamics in a paged list that loads only once the fragment is visible, and
 * keeps the list, the adapter and auto-play in step with server results and app-wide events. The
 * first request is sent from onActivityCreated or setUserVisibleHint, and dataRequested keeps it
 * to one. Later pages come from the list's load-more callback, through loadMore and then
 * requestNextPage. onLogicCallback handles results by a numeric tag: it grows or clears the shared
 * dynamics list, moves pageIndex forward and switches between the loading, error and list views.
 * Playback and event handlers rebind the adapter so the play state and counts shown stay current.
 */
package com.dalvotix.client.myhome.visitor.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.UpdateDjCount;
import com.dalvotix.client.interaction.DynamicLikeHelper;
import com.dalvotix.client.interaction.adapter.DynamicAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.support.AutoPlayScrollListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.loader.SolutionEntryPayload;
import com.dalvotix.client.myhome.visitor.adapter.DynamicVisitorAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

/**
 * 动态
 */

public class DynamicVisitorFragment extends SingBaseSupportFragment implements ScrollableViewHelper.ScrollableViewProvider, NoDataViewUtils.RequestDataCallBack {
    /**
     * A single list is shared with the adapter and the auto-play listener, so changes made here
     * show once notifyDataSetChanged is called.
     */
    protected ArrayList<Dynamic> dynamics = new ArrayList<>();
    protected PullRefreshLoadRecyclerViewFor5sing recyclerView;
    /**
     * This is the running total of items received; while it is 0, the next successful result is
     * treated as the first page.
     */
    protected int loadedCount = 0;
    protected int pageSize = 20;
    /**
     * This is the last page loaded, and requests ask for pageIndex + 1. It starts at 0, so the
     * first request asks for page 1.
     */
    protected int pageIndex;
    /**
     * It is cleared by an empty page or by tag 32503; after that, requestNextPage only shows a
     * toast.
     */
    protected boolean hasMore = true;
    private DynamicVisitorAdapter adapter;
    private int userId;
    private LogoutDialog confirmDialog;
    private MessageLoadingDialog loadingDialog;
    /**
     * It is set after the first load attempt, whether or not the network was available, so the
     * initial load happens once.
     */
    private boolean dataRequested = false;
    private View errorView;
    private View loadingView;
    private User user;
    private AutoPlayScrollListener dynamicHelper;
    /**
     * It is read from the arguments; a value of 3 selects adapter mode 7, and any other value
     * selects mode 4.
     */
    private int visitorType;

    protected SolutionEntryPayload createPresenter() {
        return new SolutionEntryPayload(tag, this);
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row when the fragment resumes, then turns auto-play scheduling back on.
        // The adapter must already exist from onPostCreateHook.
        adapter.notifyDataSetChanged();
        setHelperVisible(true);
    }

    @Override
    protected void initState2() {

    }

    @Override
    public void requestData() {

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int totag) {
        // The delete loading dialog is dismissed first, whatever tag the result carries.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        switch (totag) {
            case 32500:
                // 首次加载时清空旧数据并重置页码
                if (loadedCount == 0) {
                    dynamics.clear();
                    pageIndex = 1;
                } else {
                    // Later pages only move the counter forward. For example, after the first 20
                    // items pageIndex is 1 and loadedCount is 20; the next success makes pageIndex
                    // 2.
                    pageIndex++;
                }
                ArrayList<Dynamic> list = (ArrayList<Dynamic>) logicResult.getReturnObject();
                dynamics.addAll(list);
                loadedCount += list.size();
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Only an empty page ends paging. A non-empty page keeps the footer NORMAL even
                // when it holds fewer than pageSize items.
                if (list.size() == 0) {
                    hasMore = false;
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                } else {
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                }
                adapter.notifyDataSetChanged();
                if (dynamicHelper != null) {
                    dynamicHelper.resumeAutoPlay();
                }
                break;
            case 32501:
            case 32502:
            case 32504:
                loadingView.setVisibility(View.GONE);
                // On these failure tags, an empty adapter switches to the error view. Otherwise
                // the list stays, the footer goes back to NORMAL so load-more can run again, and
                // the message is shown as a toast.
                if (adapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                    showToast(logicResult.getMessage());
                }
                break;
            case 32503:
                loadingView.setVisibility(View.GONE);
                // Tag 32503 with items already shown ends paging, the same way an empty page does.
                if (adapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    hasMore = false;
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                }
                break;
            case 1:
                // arg1 is used directly as an index into dynamics, so it has to be in range or get
                // throws.
                int likePosition = logicResult.getArg1();
                Dynamic dynamic = dynamics.get(likePosition);
                DynamicLikeHelper.likeDynamic(getContext(), dynamic, adapter);
                break;
            case 2:
                int position = logicResult.getArg1();
                Dynamic dynamic1 = dynamics.get(position);
                DynamicLikeHelper.unlikeDynamic(getContext(), dynamic1, adapter);
                break;
            case 14:
                adapter.onDynamicCountChanged(logicResult.getArg1());
                break;
            case 9:
                int position1 = logicResult.getArg1();
                // Removes by the position in arg1. If the list is now empty, the error view is
                // shown in place of the list.
                dynamics.remove(position1);
                adapter.notifyDataSetChanged();
                if (adapter.getItemCount() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }

                break;
            case 3:
                showToast(logicResult.getMessage());
                break;


        }
    }

    /**
     * Passes the visibility flag to the auto-play scheduler. It does nothing before initAdapter
     * has created the listener.
     */
    public void setHelperVisible(boolean visible) {
        if (dynamicHelper != null) {
            dynamicHelper.scheduleAutoPlay(visible);
        }
    }

    @Override
    public void onPlaybackError() {
        // This and the other playback callbacks rebind every row so play indicators follow the
        // player's state.
        super.onPlaybackError();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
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

    @Override
    protected boolean shouldRegisterPlayer() {
        return true; // 注册播放器
    }

    public void onEventMainThread(Dynamic dynamics) {
        // Copies comments, shares, liked and likes from the event onto each item with the same id,
        // rebinding for each match.
        for (int i = 0; i < this.dynamics.size(); i++) {
            if (this.dynamics.get(i).getId().equals(dynamics.getId())) {
                this.dynamics.get(i).setComments(dynamics.getComments());
                this.dynamics.get(i).setShares(dynamics.getShares());
                this.dynamics.get(i).setLiked(dynamics.isLiked());
                this.dynamics.get(i).setLikes(dynamics.getLikes());
                adapter.notifyDataSetChanged();
            }
        }

    }

    public void onEventMainThread(IntStringHolder intStringHolder) {
        if (intStringHolder != null)
            for (int i = 0; i < dynamics.size(); i++) {
                // The holder's message is compared with the author id as text, and its code is
                // stored as the follow state on every item by that author.
                if (intStringHolder.message.equals(dynamics.get(i).getUser().getId() + "")) {
                    dynamics.get(i).getUser().setIsFollow(intStringHolder.code);
                    adapter.notifyDataSetChanged();
                }
            }
    }

    public void onEventMainThread(UpdateDjCount updateDjCount) {
        if (updateDjCount == null) return;
        // Fetches again only when the event is for this profile's user. On success the new User
        // goes to the adapter; a failure is ignored.
        if (userId == updateDjCount.userId) {
            CertStatusInfoLogic.getInstance().getUserInfo(userId, tag, new CertStatusInfoLogic.UserInfoCallback() {
                @Override
                public void onSuccess(User userInfo) {
                    adapter.setUser(userInfo);
                }

                @Override
                public void onFailure(String errorCode) {

                }
            });
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // The bundle has to carry a non-null "User", because getId is called on it right away.
        user = (User) bundle.getSerializable("User");
        userId = user.getId();
        visitorType = bundle.getInt("key_type");
    }


    @Override
    protected void initViews(View view) {
        recyclerView = (PullRefreshLoadRecyclerViewFor5sing) view.findViewById(R.id.ptr_recycle_parent);
        errorView = view.findViewById(R.id.errorLayout);
        loadingView = view.findViewById(R.id.loadingLayout);
    }

    @Override
    protected void initListeners() {
        // Adds a 6dp top gap, converted to pixels for the device.
        recyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(getContext(), 6)));
        recyclerView.setNoMoreHideWhenNoMoreData(true);
        // One confirm dialog is reused for every delete; onDelete replaces its listener each time.
        confirmDialog = new LogoutDialog(getContext());
        confirmDialog.setTitle("确定删除？");
        confirmDialog.setExitText("确定");
        confirmDialog.setCancelText("取消");
        loadingDialog = new MessageLoadingDialog(getContext());

    }

    @Override
    protected void initAdapter() {
        // The auto-play listener receives the same dynamics list the adapter shows.
        dynamicHelper = new AutoPlayScrollListener(getActivity(), recyclerView.getRecyclerView(), dynamics);
        recyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerView, RefreshView refreshView) {
                if (!recyclerView.isRefreshing()) {
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecyclerView, LoadMoreView loadMoreView) {
                loadMore();
            }
        });
        // The list stays hidden until the first result or error switches the views.
        recyclerView.setVisibility(View.GONE);
    }

    public void loadMore() {
        // When offline, an empty adapter shows the error view; otherwise a toast appears and the
        // footer is set to LOAD_FAIL. A request goes out only when the network is available.
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (adapter.getItemCount() == 0) {
                errorView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                showToastRes(R.string.err_no_net);
                if (recyclerView.getLoadMoreView() != null) {
                    recyclerView.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                }
            }
            return;
        }
        requestNextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPostCreateHook() {
        // visitorType 3 selects adapter mode 7, and any other value selects 4.
        adapter = new DynamicVisitorAdapter(getActivity(), dynamics, visitorType == 3 ? 7 : 4, this, user);
        DampLinearLayoutManager layoutManager = new DampLinearLayoutManager(getContext());
        // A ratio of 0.8 turns a 100px drag into 80px of scrolling.
        layoutManager.setDampRatio(0.8);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().setAdapter(adapter);
        // Turns off overscroll at both ends and removes the pull-to-refresh header, so loading
        // happens only through load-more.
        recyclerView.setCanOverTop(false);
        recyclerView.setCanOverBottom(false);
        recyclerView.setRefreshView(null);

        adapter.setListener(new DynamicAdapter.DynamicActionListener() {
            @Override
            public void onItemClick(Dynamic dynamic, final int position) {
                // Items of type "video", or "videos" with dynamic type 7, go to parseMv with 1
                // when not liked and 2 when liked. All other items are praised or unpraised by
                // position.
                if ("video".equals(dynamic.getType()) ||
                        ("videos".equals(dynamic.getType()) && 7 == dynamic.getDynamicType())) {
                    if (!dynamic.isLiked())
                        ((SolutionEntryPayload) logic).parseMv(dynamic.getBelongId(), 1);
                    else
                        ((SolutionEntryPayload) logic).parseMv(dynamic.getBelongId(), 2);
                } else {
                    if (!dynamic.isLiked()) {
                        ((SolutionEntryPayload) logic).praiseDynamic(dynamic, position);
                    } else {
                        ((SolutionEntryPayload) logic).unpraiseDynamic(dynamic, position);
                    }
                }
            }

            @Override
            public void onDelete(final Dynamic dy, final int position) {
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // This dialog stays up until onLogicCallback cancels it, which happens on
                        // any result.
                        loadingDialog.showMessage("正在删除,请稍候...");
                        ((SolutionEntryPayload) logic).repost(dy, position);
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onDynamicReport(Dynamic dynamic, int position) {

            }

        });
    }

    @Override
    protected void loadData() {
        // Only switches to the loading view; the request itself is sent elsewhere.
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

    }

    private void requestNextPage() {
        // Sends pageIndex + 1, pageSize, the login sign, the user id as text, and the id of the
        // last loaded item as a cursor. The cursor is "0" when the list is empty or its last entry
        // is null. For example, with pageIndex 2 and 40 items, page 3 is requested with the id of
        // item 39.
        if (hasMore) {
            if (dynamics.size() > 0) {
                ((SolutionEntryPayload) logic).requestOneUserDynamics(pageIndex + 1, pageSize, UserApi.getLoginSign(MyApplication.getContext()), String.valueOf(userId), (dynamics.get(dynamics.size() - 1) != null ? dynamics.get(dynamics.size() - 1).getId() : "0"), user);

            } else {
                ((SolutionEntryPayload) logic).requestOneUserDynamics(pageIndex + 1, pageSize, UserApi.getLoginSign(MyApplication.getContext()), String.valueOf(userId), "0", user);
            }
        } else {
            showToast("暂无更多数据");
        }
    }


    @Override
    public View getScrollableView() {
        // Returns null before initViews has run, so callers must handle a missing scroll view.
        if (recyclerView == null)
            return null;
        return recyclerView.getRecyclerView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when the fragment is visible and nothing has been requested yet. When
        // offline, the error view is left showing and dataRequested is still set, so this path
        // does not retry.
        if (!dataRequested && getUserVisibleHint()) {
            if (ToolUtils.checkNetwork(getActivity())) {
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                requestNextPage();
            } else {
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }

            dataRequested = true;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Showing the fragment turns auto-play on, but hiding it does not call
            // setHelperVisible(false).
            setHelperVisible(isVisibleToUser);
        }
        // isVisible() is also required because this hint can arrive before the views exist. This
        // branch covers a fragment that becomes visible after onActivityCreated has run.
        if (isVisibleToUser && isVisible() && (!dataRequested)) {
            if (ToolUtils.checkNetwork(getActivity())) {
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                requestNextPage();
            } else {
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }

            dataRequested = true;
        }
    }
    /**
     * Gives adapter position 0 a top gap whenever the adapter has items, and gives position 1 the
     * same gap only when dynamics is not empty. All other rows get no offset.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int topOffset;

        public SpaceItemDecoration(int topOffset) {
            this.topOffset = topOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //第一个Item 设置头部距离
            if (parent.getAdapter().getItemCount() > 0 && parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topOffset;
            } else if (!dynamics.isEmpty() && parent.getChildAdapterPosition(view) == 1) {
                outRect.top = topOffset;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visitor_dynamic;
    }
}
