/*
 * Shows the signed-in user's followed channels in a two-column grid, filled mostly from the list
 * cached by CachedChannelListTask rather than from paged fetches. Each time the fragment resumes
 * or becomes visible, it replaces dataList with the cached channels, refreshes the adapter and
 * shows the empty view when nothing is followed. Pull-to-refresh resets loadedCount and asks the
 * task for page one. Load-more uses the cache when the grid is empty and otherwise marks the list
 * as having no more items. Logging out clears the cache before the base class handles the logout.
 */
package com.dalvotix.client.channal.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.channal.adapter.MyChannalAdapter;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.subscribe.CachedChannelListTask;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public class MyAttentionChannalFragment extends TDataListFragment<CachedChannelListTask, ChannalInfo, MyChannalAdapter> {
    /**
     * Never assigned here, so every fetch passes the int default of 0 as the category.
     */
    private int categoryId;

    @Override
    protected CachedChannelListTask createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected MyChannalAdapter createAdapter() {
       return createAdapter12();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Each call builds a new task tied to this fragment's tag and callbacks; createPresenter and
     * createLogic both call it, so the presenter and the logic are separate instances.
     */
    protected CachedChannelListTask resetRefreshState() {
        return new CachedChannelListTask(tag,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(),2);
    }

    @Override
    protected void requestData() {
        // The page number comes from how many items are loaded: with pageSize 200, loadedCount 0
        // asks for page 1 and loadedCount 200 asks for page 2.
        presenter.fetch(pageSize,loadedCount/pageSize+1,categoryId);

    }

    protected MyChannalAdapter createAdapter12() {
        return new MyChannalAdapter(getActivity(), dataList,presenter);
    }

    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(200);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips the refresh while the fragment is not attached to its activity.
        if(!isAdded())
            return;
        if (isVisibleToUser && dataList!=null && presenter!=null) {
            ArrayList<ChannalInfo> list=presenter.getCachedChannels();
            // A null cache leaves the current list as it is; an empty cache clears the grid and
            // leads to the empty view.
            if(list==null)
                return;
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
            if(dataList.size()==0) {
                showEmptyView();
            }else{
                hideFrontLayout();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isAdded())
            return;
        if ( dataList!=null && presenter!=null) {

            ArrayList<ChannalInfo> list=presenter.getCachedChannels();
            if(list==null)
                return;
            dataList.clear();
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
            // Unlike setUserVisibleHint, a non-empty list does not call hideFrontLayout here.
            if(dataList.size()==0)
            showEmptyView();
            KGLog.d(tag,"onResume");
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullLayout, RefreshView refreshView) {
                // Resetting the count makes requestData ask for page 1 again.
                loadedCount = 0;
                if (ToolUtils.checkNetwork(getActivity())){
                    requestData();
                }else {
                    showNetError();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullLayout, LoadMoreView loadMoreView) {
                // With an empty grid the cache is tried first; only a null or empty cache leads to
                // a request for the next page.
                if(dataList.size()==0) {
                    ArrayList<ChannalInfo> list = presenter.getCachedChannels();
                    if(list!=null && list.size()>0 ){
                        dataList.addAll(list);
                        adapter.notifyDataSetChanged();
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                        KGLog.d(tag,"执行NO_MORE");
                    }else {
                        requestData();
                        KGLog.d(tag,"执行get");
                    }
                }else{
                    // Once any data is shown, load-more never fetches another page; it only
                    // reports NO_MORE.
                    KGLog.d(tag,"执行nor");
                    recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
                }
            }
        });

    }

    @Override
    public void onLogoutSuccess() {
        // The cached list is dropped before the base class handles the logout.
        presenter.clearCachedChannels();
        super.onLogoutSuccess();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_channel_list;
    }


    @Override
    protected String getEmptyText() {
        return "您还没有关注任何频道哦~";
    }


}
