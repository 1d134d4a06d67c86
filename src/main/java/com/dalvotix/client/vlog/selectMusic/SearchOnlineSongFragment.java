/*
 * Searches songs online by keyword and pages through the results with a SearchSongMemberTask
 * presenter. When the keyword changes, search resets paging, clears the list and starts a request;
 * requestData sends the current keyword with the next page number. After each page, markPlayPage
 * asks the task to fetch the users for the listed songs. A callback with one particular status
 * posts a SelectMusicPlaceholder on the default EventBus.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.search.BaseSearchUserFragment;
import com.dalvotix.client.search.task.SearchSongMemberTask;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SearchOnlineSongFragment extends BaseSearchUserFragment {
    private String currentKeyword;
    /**
     * Set once loadData runs. Before then, search passes the keyword to the base class and stops,
     * and currentKeyword is not updated.
     */
    public boolean started=false;

    @Override
    protected ListLogic createPresenter() {
        return createSearchTask();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSearchTask();
    }

    protected SearchSongMemberTask createSearchTask() {
        return new SearchSongMemberTask(tag,this);
    }

    @Override
    protected int layoutId() {
        return R.layout.vlog_search_data_list;
    }

    @Override
    public String getSearchType() {
        return "";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * With no keyword yet there is nothing to request. Otherwise the call passes the page after
     * pageNo and pageSize, with the zero arguments passed as they stand.
     */
    @Override
    protected void requestData() {
        if (TextUtils.isEmpty(currentKeyword))
            return;
        ((SearchSongMemberTask) presenter).search(currentKeyword,0,0,pageNo+1,pageSize,0);
    }

    protected VideoSelectSongAdapter createSongAdapter() {
        return new VideoSelectSongAdapter(this, dataList);
    }

    @Override
    public void onLogicCallback(LogicResult result, int nowstatus) {
        super.onLogicCallback(result, nowstatus);
        // Every status first goes through the base handler; only this one also posts the event.
        if (32500 == nowstatus) {
            EventBus.getDefault().post(new SelectMusicPlaceholder());
        }
    }

    @Override
    protected void loadData() {
        started=true;
        super.loadData();
    }

    /**
     * After the base class handles the list, the presenter fetches the users for the same songs.
     */
    @Override
    protected void markPlayPage(ArrayList dataList) {
        super.markPlayPage(dataList);
        ((SearchSongMemberTask) presenter).fetchUsers(dataList);
    }

    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
    }

    @Override
    protected String getEmptyText() {
        return "没有搜索到相关歌曲哦~";
    }

    @Override
    protected void loadMore() {
        super.loadMore();
    }

    /**
     * Example: with "a" shown and results present, search("a") returns at once. search("b") resets
     * pageNo and loadedCount to 0, clears the list and requests page 1. Searching "a" again with
     * an empty list refetches without resetting the paging counters.
     */
    @Override
    public void search(String k) {
        super.search(k);
        if(!started)
            return;
        if (k.equals(currentKeyword)&&dataList.size()>0)
            return;
        if (TextUtils.isEmpty(currentKeyword)||!k.equals(currentKeyword)) {
            pageNo=0;
            loadedCount=0;
        }
        // The adapter is notified of the cleared list so old rows disappear before new results
        // arrive.
        dataList.clear();
        ((VideoSelectSongAdapter) adapter).notifyDataSetChanged();
        currentKeyword = k;
        // If the footer is already LOADING, the request is sent directly; otherwise showLoading
        // from the base class takes over.
        if (recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            requestData();
        } else {
            showLoading();
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

}
