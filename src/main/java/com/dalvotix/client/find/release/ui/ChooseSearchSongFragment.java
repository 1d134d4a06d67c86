/*
 * Loads one category of song search results as a paged, lazily loaded list. The category and first
 * keyword come from the arguments that newInstance writes. search and setKeyword swap the keyword
 * and call refresh, and requestData turns the category into a numeric type and asks the
 * SearchSongLoader presenter for the next page of 20 songs.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.adapter.SimpleSongAdapter;
import com.dalvotix.client.find.release.request.SearchSongLoader;

/**
 * 搜索歌曲
 */
public class ChooseSearchSongFragment extends TDataListFragmentLazyLoading {
    /**
     * One of yc, fc or bz. It is read in handleArguments and mapped to a type number in
     * requestData.
     */
    private String songType;
    private String searchKeyword;


    public static ChooseSearchSongFragment newInstance(String songType, String key) {
        ChooseSearchSongFragment fragment = new ChooseSearchSongFragment();
        Bundle args = new Bundle();
        args.putString("key_song_type", songType);
        args.putString("key_search_str", key);
        fragment.setArguments(args);
        return fragment;
    }

    public void setKeyword(String key) {
        // Skips empty or unchanged keywords, and also skips while the load-more view is LOADING.
        // In that case the keyword is left unchanged, so repeating the same call later still
        // triggers the refresh.
        if (!TextUtils.isEmpty(key) && !TextUtils.equals(key, searchKeyword)) {
            if (recyclerLayout == null || recyclerLayout.getLoadMoreView() == null || recyclerLayout.getLoadMoreView().getState() != LoadMoreView.a_2.LOADING) {
                searchKeyword = key;
                refresh();
            }
        }
    }

    /**
     * Same checks and effect as setKeyword. The activity calls this when a page is selected and
     * calls setKeyword for a new search on the current page.
     */
    public void search(String key) {
        if (!TextUtils.isEmpty(key) && !TextUtils.equals(key, searchKeyword)) {
            if (recyclerLayout == null || recyclerLayout.getLoadMoreView() == null || recyclerLayout.getLoadMoreView().getState() != LoadMoreView.a_2.LOADING) {
                searchKeyword = key;
                refresh();
            }
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        if (bundle != null) {
            songType = bundle.getString("key_song_type");
            searchKeyword = bundle.getString("key_search_str");
        }
    }

    /**
     * Builds a new SearchSongLoader on each call, so createPresenter and createLogic get separate
     * instances. requestData casts presenter to this type, so createPresenter must keep returning
     * it.
     */
    protected SearchSongLoader resetRefreshState() {
        return new SearchSongLoader(tag, this);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // requestData sends this page size of 20 with each page request.
        setPageSize(20);
        recyclerLayout.setRefreshView(null);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    protected SimpleSongAdapter createSearchAdapter() {
        return new SimpleSongAdapter(getActivity(), dataList, tag);
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSearchAdapter();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int callbackCode) {
        super.onLogicCallback(logicResult, callbackCode);
        KGLog.d("onLogicCallback", "callbackCode: " + callbackCode);
    }

    @Override
    protected void requestData() {
        // songType can still be unset when the first request runs, so the arguments are read again
        // here.
        if (TextUtils.isEmpty(songType)) {
            handleArguments(getArguments());
        }
        // Maps yc to 1, fc to 2, bz to 3 and anything else to 0, and sends pageNo + 1. For
        // example, fc on pageNo 2 gives search(keyword, 2, 3, 20).
        int type = songType.equals("yc") ? 1 : songType.equals("fc") ? 2 : songType.equals("bz") ? 3 : 0;
        ((SearchSongLoader) presenter).search(searchKeyword, Integer.valueOf(type), Integer.valueOf(pageNo + 1), Integer.valueOf(pageSize));
    }
}
