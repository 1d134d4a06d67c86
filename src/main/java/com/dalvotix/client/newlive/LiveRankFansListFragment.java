/*
 * A fans ranking page built on TDataListFragment with a vertical list and no paging, which can
 * also sit inside a layout from the ru.noties.scrollable library. It fetches nothing itself.
 * Refresh and retry actions post a NotifyRankEntity with eventTag 1 on the EventBus, and rows
 * arrive through onLogicCallback. onFlingOver and canScrollVertically pass fling leftovers and
 * scroll checks through to the inner RecyclerView.
 */
package com.dalvotix.client.newlive;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.newlive.adapter.LiveRankFansAdapter;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.newlive.presenter.LiveRankPresenter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class LiveRankFansListFragment extends TDataListFragment implements ru.noties.scrollable.OnFlingOverListener,
        ru.noties.scrollable.CanScrollVerticallyDelegate {
    private String fragmentTag = LiveRankFansListFragment.class.getSimpleName();


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    /**
     * type is never stored; the bundle stays empty, so handleArguments only runs the base
     * handling.
     */
    public static LiveRankFansListFragment newInstance(int type) {
        LiveRankFansListFragment fragment = new LiveRankFansListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected LiveRankPresenter createPresenter() {
        return new LiveRankPresenter(fragmentTag, this);
    }

    protected ListLogic initPresenter() {
        return createPresenter();
    }

    protected ListLogic createListPresenter() {
        return createPresenter();
    }


    /**
     * Each call builds a new adapter over the shared dataList.
     */
    protected LiveRankFansAdapter createAdapter() {
        return new LiveRankFansAdapter(getActivity(), dataList);
    }

    protected RecyclerView.Adapter createRecyclerAdapter() {
        return createAdapter();
    }

    @Override
    public void onFlingOver(int verticalOffset, long animationDuration) {
        // Continues a fling the outer scrollable layout handed over, smooth-scrolling the list by
        // the remaining vertical offset; skipped until the list exists.
        if (recyclerLayout != null && recyclerLayout.getRecyclerView() != null){
            recyclerLayout.getRecyclerView().smoothScrollBy(0,verticalOffset);
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
    }

    @Override
    public void onLogicCallback(LogicResult message, int msgWhat) {
        // Before the list view exists, rows are copied straight into dataList whatever msgWhat is;
        // with no dataList the result is dropped.
        if (recyclerLayout == null) {
            if (dataList == null) {
                return;
            }
            ArrayList list = (ArrayList) message.getReturnObject();
            dataList.clear();
            dataList.addAll(list);
        }else {
            // 32500 is a fresh full list, so the page counter goes back to 0 before the base class
            // handles it.
            if (msgWhat == 32500){
                pageNo = 0;
            }

            super.onLogicCallback(message,msgWhat);
        }
    }

    protected boolean isLazy() {
        return false;
    }

    protected boolean hasLoadMore() {
        return false;
    }


    @Override
    protected void loadData() {
    }

    /** The parent page loads the ranking; this page asks for nothing itself. */
    @Override
    protected void requestData() {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until the list view exists, so the outer layout treats the list as unable
        // to scroll. After that it gives the RecyclerView's own answer for the direction (negative
        // is up, positive down).
        return recyclerLayout != null && recyclerLayout.getRecyclerView() != null
                && recyclerLayout.getRecyclerView().canScrollVertically(direction);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing lrv, com.linfaxin.recyclerview.headfoot.LoadMoreView footer) {
                // Offline with no rows shows the empty view, and offline with rows shows a toast
                // and a failed footer. Online nothing happens, since this page has no paging.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showEmpty();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOAD_FAIL);
                    }
                }

            }

            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing lrv, com.linfaxin.recyclerview.headfoot.RefreshView head) {
                // Paging resets first. Online, a refresh event is posted; the loadData call after
                // it is empty here.
                pageNo = 0;

                if (!ToolUtils.checkNetwork(getActivity())) {
                    showEmpty();
                } else {
                    postRefreshEvent();
                    loadData();
                }


            }
        });

        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
                } else {
                    // Disabled before the event is posted so repeated taps send no further refresh
                    // requests; the two listeners below follow the same order.
                    netErrorLayout.setEnabled(false);
                    showLoading();

                    postRefreshEvent();

                }
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
                } else {
                    showLoading();
                    noWifiLayout.setEnabled(false);

                    postRefreshEvent();

                }
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
                } else {
                    noDataText.setEnabled(false);
                    showLoading();

                    postRefreshEvent();

                }
            }
        });

    }

    /**
     * Sets only eventTag 1; type stays at whatever NotifyRankEntity's no-arg constructor sets.
     * LiveRankDevoteFragment reloads on eventTag 1 only when type equals its rankType.
     */
    private void postRefreshEvent(){
        NotifyRankEntity eventData = new NotifyRankEntity();
        eventData.eventTag = 1;
        EventBus.getDefault().post(eventData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_ranking_fans_list;
    }

    @Override
    protected void initState2() {
        super.initState2();
        // loadData is empty here, so no request starts from this call.
        loadData();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
