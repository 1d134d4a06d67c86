package com.dalvotix.client.newlive;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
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

/**
 * Fans ranking list. Like the contribution page it loads nothing itself: loadData is empty and
 * results are pushed in through handleResult.
 */
public class LiveRankFansListFragment extends TDataListFragment implements ru.noties.scrollable.a_2,
        ru.noties.scrollable.i {
    private String fragmentTag = LiveRankFansListFragment.class.getSimpleName();


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }


    public static LiveRankFansListFragment newInstance(int type) {
        LiveRankFansListFragment fragment = new LiveRankFansListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected LiveRankPresenter createPresenter() {
        return new LiveRankPresenter(fragmentTag, this);
    }

    @Override
    protected BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected ListLogic createListPresenter() {
        return createPresenter();
    }


    protected LiveRankFansAdapter createAdapter() {
        return new LiveRankFansAdapter(getActivity(), dataList);
    }

    @Override
    protected RecyclerView.Adapter createRecyclerAdapter() {
        return createAdapter();
    }

    /**
     * Acts only once the list and its RecyclerView exist; earlier calls are ignored.
     */
    @Override
    public void a(int verticalOffset, long animationDuration) {
        if (listView != null && listView.getRecyclerView() != null){
            listView.getRecyclerView().a(0,verticalOffset);
        }
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
    }

    /**
     * Before the view exists, results are copied into dataList directly, and dropped if dataList
     * is null. Once the view exists, 32500 first resets pageIndex to 0, because each success
     * carries the whole list.
     */
    @Override
    public void handleResult(ResultMessage message, int msgWhat) {
        if (listView == null) {
            if (dataList == null) {
                return;
            }
            ArrayList list = (ArrayList) message.getReturnObject();
            dataList.clear();
            dataList.addAll(list);
        }else {
            if (msgWhat == 32500){
                pageIndex = 0;
            }

            super.handleResult(message,msgWhat);
        }
    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    @Override
    protected boolean hasLoadMore() {
        return false;
    }


    @Override
    protected void loadData() {
    }

    /**
     * Reports whether the RecyclerView can still scroll vertically in the given direction. It
     * returns false while the RecyclerView does not exist.
     */
    @Override
    public boolean d(int direction) {
        return listView.getRecyclerView() != null
                && listView.getRecyclerView().canScrollVertically(direction);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.LoadRefreshListener() {
            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing lrv, com.linfaxin.recyclerview.headfoot.LoadMoreView footer) {
                // With network this does nothing, since there is no next page. Without network, an
                // empty list shows the empty state; otherwise a toast appears and the footer is
                // marked failed.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showEmpty();
                    } else {
                        showToast(R.string.err_no_net);
                        listView.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOAD_FAIL);
                    }
                }

            }

            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing lrv, com.linfaxin.recyclerview.headfoot.RefreshView head) {
                pageIndex = 0;

                if (!ToolUtils.checkNetwork(getActivity())) {
                    showEmpty();
                } else {
                    postRefreshEvent();
                    loadData();
                }


            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
                } else {
                    // The button is disabled before posting, so repeated taps while loading post
                    // nothing more.
                    reloadButton.setEnabled(false);
                    showLoading();

                    postRefreshEvent();

                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
                } else {
                    showLoading();
                    retryButton.setEnabled(false);

                    postRefreshEvent();

                }
            }
        });

        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.getKGToast(getActivity(), getActivity().getString(R.string.err_no_net), 1500).show();
                } else {
                    loadButton.setEnabled(false);
                    showLoading();

                    postRefreshEvent();

                }
            }
        });

    }

    /**
     * Only eventTag is set, to 1. The contribution host reloads on tag 1 only when the event type
     * equals its rankType, and this type is whatever the no-argument constructor leaves.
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
    protected void initData() {
        super.initData();
        delayLoad(100);
    }
}
