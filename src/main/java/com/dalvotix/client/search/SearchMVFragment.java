/*
 * Video search tab: search(key) stores the keyword, resets paging when the keyword changes and
 * starts a load, and requestData asks SearchMvListFragment for the next page of that keyword. The
 * initialized flag is set once listeners are installed; before that, search only forwards to super
 * and keeps nothing. Results fill dataList, which SearchMvAdapter shows with the current keyword.
 */
package com.dalvotix.client.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.search.adapter.SearchMvAdapter;
import com.dalvotix.client.search.request.SearchMvListFragment;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

public class SearchMVFragment extends BaseSearchUserFragment implements Searchable {
    /**
     * Set at the end of initListeners; until then search returns right after calling super and the
     * keyword is not stored.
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

    protected SearchMvListFragment newListLogic() {
        return new SearchMvListFragment(tag, this);
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 10.0F)));
        initialized = true;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void requestData() {
        // Nothing is requested until a keyword is set. pageNo counts pages already loaded, so
        // after a reset to 0 the request is for page 1.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ((SearchMvListFragment) presenter).loadPage(keyword, pageNo + 1, pageSize);
    }


    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected SearchMvAdapter newAdapter() {
        return new SearchMvAdapter(this, dataList);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_search_mv;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        super.onLogicCallback(result, type);
    }


    @Override
    public void search(String key) {
        super.search(key);
        if (!initialized) {
            return;
        }
        // The same keyword with rows already present is a no-op. The same keyword with an empty
        // list falls through without resetting pageNo, so the next request asks for page pageNo +
        // 1 of it again.
        if (key.equals(keyword) && dataList.size() > 0) {
            //上次点击已经搜索了
            return;
        }

        if (TextUtils.isEmpty(keyword) || !key.equals(keyword)) {
            //有过搜索，与上次key不同，清空页码
            pageNo = 0;
            loadedCount = 0;
        }

        dataList.clear();
        ((SearchMvAdapter) adapter).setKeyword(key);
        ((SearchMvAdapter) adapter).notifyDataSetChanged();
        // Assigned before requestData or refresh, because requestData reads this field; otherwise
        // the old keyword would be sent.
        keyword = key;
        // If the load-more footer is mid-load, the page is requested directly; otherwise refresh
        // restarts the list through the base class.
        if (recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            requestData();
        } else {
            refresh();
        }
    }


    @Override
    protected String getEmptyText() {
        return "没有搜索到相关视频哦~";
    }

    @Override
    public String getSearchType() {
        return "视频";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
