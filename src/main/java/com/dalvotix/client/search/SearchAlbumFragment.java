/*
 * Lists album search results in a RecyclerView, requesting pages through SearchAlbumTask and
 * filling in each owner's nickname afterwards. search() first calls super.search and then, only
 * once loadData has set searchReady, stores the keyword in keyword2 and either requests the next
 * page or shows the loading state. requestData asks the task for page pageNo + 1 of keyword2.
 * markPlayPage asks the task for users, and onUsersLoaded copies each user's name onto the
 * matching entities before redrawing.
 */
package com.dalvotix.client.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.adapter.SearchAlbumAdapter6990;
import com.dalvotix.client.search.entity.SearchAlbumEntity;
import com.dalvotix.client.search.task.SearchAlbumTask;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

import java.util.ArrayList;

public class SearchAlbumFragment extends BaseSearchUserFragment<ListLogic, SearchAlbumEntity, RecyclerView.Adapter> implements Searchable {

    /**
     * False until loadData runs; before that, search() changes nothing beyond super.search.
     */
    public boolean searchReady = false;
    /**
     * Keyword of the last accepted search. While it is empty, requestData sends nothing.
     */
    protected String keyword2="";

    @Override
    protected ListLogic createPresenter() {
        return createPresenter6();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter67();
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter6();
    }

    protected SearchAlbumTask createPresenter6() {
        return new SearchAlbumTask(tag,this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds a decoration built from 10 dp converted to pixels for this screen.
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(),10.0F)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        // Pages are requested one past pageNo; for example, pageNo 0 asks for page 1.
        if(TextUtils.isEmpty(keyword2)) return;
        ((SearchAlbumTask)presenter).search(keyword2, 1, 0, pageNo + 1, pageSize, 0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        searchReady = true;
    }

    protected SearchAlbumAdapter6990 createAdapter67() {
        return new SearchAlbumAdapter6990(this, dataList);
    }

    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected String getEmptyText() {
        return "没有搜索到相关专辑哦~";
    }

    @Override
    public String getSearchType() {
        return "歌单";
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        if(!searchReady) return;
        // The same keyword with results already listed is ignored. A first or new keyword resets
        // pageNo and loadedCount, while the same keyword with an empty list keeps paging state and
        // reloads.
        if(keyword.equals(keyword2) && dataList.size()>0) return;
        if(TextUtils.isEmpty(keyword2)||!keyword.equals(keyword2)){
            pageNo = 0;
            loadedCount = 0;
        }
        dataList.clear();
        ((SearchAlbumAdapter6990) adapter).setKeyword(keyword);
        adapter.notifyDataSetChanged();

        keyword2 = keyword;

        // If a load-more is already running, no loading screen is shown and the next page is
        // requested directly; otherwise the loading state is shown.
        if(recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING){//正在加载更多,没加载状态界面,需要加载下一页
            requestData();
        } else {//非加载更多,需要显示加载状态界面
            showLoading();
        }
    }

    @Override
    protected void markPlayPage(ArrayList dataList) {
        super.markPlayPage(dataList);
        ((SearchAlbumTask)presenter).fetchUsers(dataList);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void onUsersLoaded(ArrayList dataList) {
        super.onUsersLoaded(dataList);
        // Each user is checked against every entity, and every entity whose user_id equals the
        // user's id gets that user's name. For example, two albums by user 7 both get the name of
        // user 7. The adapter is redrawn once, after all users are processed.
        if (dataList!=null) {
                for(int i=0;i<dataList.size();i++){
                      User user=(User)dataList.get(i);

                      for (int j = 0; j < this.dataList.size(); j++) {
                             SearchAlbumEntity entity = this.dataList.get(j);
                             if(entity.getUser_id()==user.getId()){
                                    entity.setNickname(user.getName());
                             }
                             }
                             }
            this.adapter.notifyDataSetChanged();
        }

    }

}
