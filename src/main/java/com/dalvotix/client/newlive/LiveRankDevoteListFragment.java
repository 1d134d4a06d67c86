/*
 * One contribution ranking page inside LiveRankDevoteFragment, built on TDataListFragment with a
 * vertical list and no paging. It never fetches: loadData and requestData are empty. Refresh and
 * retry actions instead post a NotifyRankEntity on the EventBus for a handler such as the parent's
 * to reload. Data comes back through onLogicCallback, updateFriendStatus and showMessage.
 * actionRanking and rankPosition come from the arguments and go into every adapter it builds.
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
import com.dalvotix.client.newlive.adapter.LiveRankListAdapter;
import com.dalvotix.client.newlive.entity.FriendStatusEntity;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.newlive.presenter.LiveRankPresenter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class LiveRankDevoteListFragment extends TDataListFragment {
    /**
     * Tag given to this page's own presenter.
     */
    private String fragmentTag = LiveRankDevoteListFragment.class.getSimpleName();

    private int actionRanking;
    private int rankPosition;


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    /**
     * Stores type as "action_ranking" and rank as "action_rank"; handleArguments reads both back.
     */
    public static LiveRankDevoteListFragment newInstance(int type, int rank) {
        LiveRankDevoteListFragment fragment = new LiveRankDevoteListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("action_ranking", type);
        bundle.putInt("action_rank", rank);

        fragment.setArguments(bundle);
        return fragment;
    }

    protected LiveRankPresenter createPresenter() {
        return new LiveRankPresenter(fragmentTag, this);
    }

    /**
     * Both presenter hooks build a new LiveRankPresenter on each call rather than sharing one.
     */
    protected ListLogic initPresenter() {
        return createPresenter();
    }

    protected ListLogic createListPresenter() {
        return createPresenter();
    }


    /**
     * Each call builds a new adapter over the same dataList; LiveRankDevoteFragment also calls it,
     * only to read the item count.
     */
    protected LiveRankListAdapter createAdapter() {
        return new LiveRankListAdapter(getActivity(), dataList, actionRanking, rankPosition);
    }

    protected RecyclerView.Adapter createRecyclerAdapter() {
        return createAdapter();
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        actionRanking = bundle.getInt("action_ranking");
        rankPosition = bundle.getInt("action_rank");
    }

    @Override
    public void onLogicCallback(LogicResult message, int msgWhat) {
        // Before the list view exists, the returned list replaces dataList's contents directly,
        // whatever msgWhat is, so the adapter shows the rows once created. With no dataList yet,
        // the result is dropped.
        if (recyclerLayout == null) {
            if (dataList == null) {
                return;
            }
            ArrayList list = (ArrayList) message.getReturnObject();
            dataList.clear();
            dataList.addAll(list);
        } else {
            // 32500 is a fresh full list, so the page counter returns to 0 before the base class
            // applies it.
            if (msgWhat == 32500) {
                pageNo = 0;
            }

            super.onLogicCallback(message, msgWhat);
        }
    }

    /**
     * 显示关注状态
     */
    public void updateFriendStatus(Map<String, FriendStatusEntity> map) {
        // Does nothing before the adapter exists; the map is not kept for later.
        if (adapter != null) {
            ((LiveRankListAdapter) adapter).setFriendStatus(map);
        }
    }

    protected boolean isLazy() {
        return false;
    }

    /**
     * false: the list has no load-more paging.
     */
    protected boolean hasLoadMore() {
        return false;
    }


    @Override
    protected void loadData() {
    }

    /** The parent fragment loads the ranking; this page asks for nothing itself. */
    @Override
    protected void requestData() {
    }

    /**
     * 将消息交给列表适配器显示
     * @param string 消息内容
     */
    public void showMessage(String string) {
        if (adapter != null) {
            ((LiveRankListAdapter) adapter).setMessage(string);
        }
    }


    @Override
    protected void initAdapter() {
        // Base setup runs first; the listeners below are then attached to recyclerLayout and the
        // state views.
        super.initAdapter();

        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing lrv, com.linfaxin.recyclerview.headfoot.LoadMoreView footer) {
                // Offline with no rows shows the empty view. Offline with rows keeps them, shows a
                // toast and marks the footer as failed. Online it calls loadData, which is empty
                // here.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showEmpty();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOAD_FAIL);
                    }
                } else {
                    loadData();
                }

            }

            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing lrv, com.linfaxin.recyclerview.headfoot.RefreshView head) {
                // Paging resets first. Online, the refresh is posted as an event built from
                // actionRanking so the owner of the ranking reloads it.
                pageNo = 0;

                if (!ToolUtils.checkNetwork(getActivity())) {
                    showEmpty();
                } else {
                    EventBus.getDefault().post(new NotifyRankEntity(actionRanking,1));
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
                    // The view is disabled before the event is posted so repeated taps send no
                    // further refresh requests; noWifiLayout and noDataText below do the same.
                    netErrorLayout.setEnabled(false);
                    showLoading();

                    EventBus.getDefault().post(new NotifyRankEntity(actionRanking,1));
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

                    EventBus.getDefault().post(new NotifyRankEntity(actionRanking,1));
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

                    EventBus.getDefault().post(new NotifyRankEntity(actionRanking,1));
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_ranking_list;
    }

    @Override
    protected void initState2() {
        super.initState2();
        // loadData is empty in this class, so this call starts no request.
        loadData();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
