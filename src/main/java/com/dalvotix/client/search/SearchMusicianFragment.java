/*
 * Musician search tab, built like the other search tabs: search(key) keeps the keyword, resets
 * paging for a new keyword, clears the list and loads again. requestData sends that keyword and
 * the next page number to SearchUserListTask. Here the initialized flag is set in loadData, so a
 * search arriving before then goes no further than super.search.
 */
package com.dalvotix.client.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.search.adapter.SearchUserRecyclerAdapter;
import com.dalvotix.client.search.task.SearchUserListTask;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

/**
 * 音乐人
 */
public class SearchMusicianFragment extends BaseSearchUserFragment implements Searchable {

    /**
     * Set at the end of loadData; search returns early until then.
     */
    public boolean initialized = false;
    protected String keyword = "";

    @Override
    protected ListLogic createPresenter() {
        return newListLogic();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return newListLogic();
    }

    protected SearchUserListTask newListLogic() {
        return new SearchUserListTask(tag, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 10.0F)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        // No request is sent while the keyword is empty; the page sent is pageNo + 1, so page 1
        // follows a reset to 0, and the other numeric arguments are fixed.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ((SearchUserListTask) presenter).search(keyword, 2, 1, pageNo + 1, pageSize, 0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        initialized = true; //标记Fragment已经创建
    }

    protected SearchUserRecyclerAdapter newAdapter() {
        return new SearchUserRecyclerAdapter(this, dataList);
    }

    @Override
    public void search(String key) {
        super.search(key);
        if (!initialized) {
            return;
        }
        // A repeat of the keyword with rows shown does nothing; with an empty list it reloads
        // without resetting pageNo.
        if (key.equals(keyword) && dataList.size() > 0) {
            return;
        }

        if (TextUtils.isEmpty(keyword) || !key.equals(keyword)) {
            pageNo = 0;
            loadedCount = 0;
        }

        dataList.clear();
        ((SearchUserRecyclerAdapter) adapter).setKeyword(key);
        ((SearchUserRecyclerAdapter) adapter).notifyDataSetChanged();
        // Stored before requestData or refresh so that the request carries the new keyword.
        keyword = key;
        if (recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            requestData();
        } else {
            refresh();
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected String getEmptyText() {
        return "没有搜索到相关音乐人哦~";
    }


    @Override
    public String getSearchType() {
        return "音乐人";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
