/*
 * A search-result list of song lists (DJSongList), built on the shared search list framework with
 * a linear layout and a 10 dp top spacing decoration. search records the keyword in keyword7,
 * resets paging for a new keyword, clears the list and starts a load, and requestData turns
 * keyword7 and the page counter into a SearchDjListTask query. search does nothing beyond the
 * superclass call until loadData has run at least once. After a page is marked, the task is asked
 * to fetch the creators' user records, and onUsersLoaded swaps each loaded user into every song
 * list whose creator has the same id.
 */
package com.dalvotix.client.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.adapter.SearchSongListRecyclerAdapter;
import com.dalvotix.client.search.task.SearchDjListTask;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

import java.util.ArrayList;

public class SearchSonglistFragment extends BaseSearchUserFragment implements Searchable{

    /**
     * Stays false until loadData runs, so earlier search calls only reach the superclass.
     */
    public boolean  searchRequested=false;
    /**
     * The keyword of the last search started here; requestData sends this value, not the inherited
     * keyword.
     */
    protected String keyword7 = "";
    @Override
    protected ListLogic createPresenter() {
        return createSearchPresenter();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongListAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createSearchPresenter();
    }

    protected SearchDjListTask createSearchPresenter(){
        // The task is created with the inherited keyword field.
        return new SearchDjListTask(keyword,this);
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(),10)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        // An empty keyword7 means no search has started yet, so no request is sent; otherwise the
        // request asks for page pageNo + 1, e.g. page 1 when pageNo is 0.
        if(TextUtils.isEmpty(keyword7)){
            return;
        }
        ((SearchDjListTask) presenter).search(keyword7,1,0,pageNo+1,pageSize,0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        searchRequested=true;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
    protected   SearchSongListRecyclerAdapter createSongListAdapter(){
        return new SearchSongListRecyclerAdapter(this,dataList);
    }
    @Override
    protected String getEmptyText() {
        return "没有搜索到相关歌单哦~";
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }


    @Override
    public void search(String keyword) {
        super.search(keyword);
        if(!searchRequested){
            return;
        }
        // The same keyword with results already shown is not reloaded.
        if (keyword.equals(keyword7)&&dataList.size()>0) {
            return;
        }
        // A first or different keyword restarts paging from page 0.
        if (TextUtils.isEmpty(keyword7) || !keyword.equals(keyword7)) {
            pageNo = 0;
            loadedCount = 0;
        }

        dataList.clear();
        ((SearchSongListRecyclerAdapter)adapter).setKeyword(keyword);
        ((SearchSongListRecyclerAdapter)adapter).notifyDataSetChanged();
        // keyword7 is set before requestData so the request carries the new keyword.
        keyword7 = keyword;
        // When the load-more footer is already LOADING, the request is sent directly; otherwise
        // showLoading is called instead.
        if(recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING){
            requestData();
        }else {
            showLoading();
        }

    }

    @Override
    public String getSearchType() {
        return "歌单";
    }

    @Override
    protected void markPlayPage(ArrayList list) {
        // Each marked page also asks the task for the users behind its entries.
        super.markPlayPage(list);
        ((SearchDjListTask)presenter).fetchUsers(list);
    }

    @Override
    protected void onUsersLoaded(ArrayList users) {
        super.onUsersLoaded(users);
        if(users!=null){
            for(int i=0;i<users.size();i++){
                User user=(User) users.get(i);
                for(int j=0;j<dataList.size();j++){
                    DJSongList type=(DJSongList) dataList.get(j);
                    // Creators are matched by id, so one user can replace the creator of several
                    // song lists; the loops cost users times items comparisons.
                    if(type.getCreator().getId()==user.getId()){
                        type.setCreator(user);
                    }
                }
            }
            ((SearchSongListRecyclerAdapter)adapter).notifyDataSetChanged();
        }
    }
}
