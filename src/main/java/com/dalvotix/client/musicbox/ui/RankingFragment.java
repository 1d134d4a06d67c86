/*
 * Shows the ranking list in a linear layout, paged by a RankListParser and headed by category
 * types. The types come from a file cache or, when that is empty, from a TypeRequest. Category
 * results are cached, and the first entry with advert id -1 is stripped before they reach the
 * RankingAdapter. The list stays idle until loadDataWhenReady runs: it retries every 100 ms until
 * the fragment is attached, then loads once and sets dataLoaded, which also enables
 * pull-to-refresh and load-more.
 */
package com.dalvotix.client.musicbox.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.classify.logic.TypeRequest;
import com.dalvotix.client.musicbox.adapter.RankingAdapter;
import com.dalvotix.client.musicbox.request.RankListParser;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public class RankingFragment extends TDataListFragment {

    private boolean dataLoaded = false;
    private TypeRequest typePresenter;
    private ArrayList<Type> typeList;
    private JavaObjectFileUtil<ArrayList<Type>> typeCache;
    /**
     * Static, so all instances share it; onDestroy removes only this instance's retry runnable.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable retryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            loadDataWhenReady();
        }
    };
    @Override
    protected int layoutId() {
        return R.layout.musicbox_ranking_fragment;
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createRankingAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Both createPresenter and createLogic call this, so each call builds a new TypeRequest into
     * typePresenter and returns a new RankListParser.
     */
    protected RankListParser resetRefreshState() {
        typePresenter = new TypeRequest(tag, presenterCallback);
        RankListParser presenter = new RankListParser(tag, this);
        return presenter;
    }

    private BaseLogic.LogicCallback presenterCallback = new BaseLogic.LogicCallback() {
        @Override
        public void onLogicCallback(LogicResult result, int identifier) {
            // The full list, advertising entry included, is saved before filtering, and
            // loadCachedTypes removes that entry again on read. typeCache must exist by now;
            // initState2 ensures this by reading the cache before it calls load.
            if (result.isSuccess() && result.getReturnObject() != null) {
                ArrayList<Type> json = (ArrayList<Type>) result.getReturnObject();
                typeCache.saveObject(json);
                if (json.size() > 0) {
                    if (json != null) {
                        //移除广告视图
                        for (int i = 0; i < json.size(); i++) {
                            // The break means only the first entry with advert id -1 is removed.
                            if (json.get(i).getAdvert_id() == -1) {
                                json.remove(i);
                                break;
                            }
                        }
                    }
                    ((RankingAdapter) adapter).setTypes(json);
                    ((RankingAdapter) adapter).notifyDataSetChanged();
                }
            }
        }
    };

    //填充分类标签数据
    @Override
    protected void initState2() {
        super.initState2();
        loadCachedTypes();
        if (typeList == null || typeList.size() <= 0) {//没有缓存,则请求网络数据
            typePresenter.load();
        }
    }

    private void loadCachedTypes() {
        // Also creates typeCache, which presenterCallback later saves into.
        typeCache = new JavaObjectFileUtil<>(getActivity(), "classify_type");
        ArrayList<Type> json = (ArrayList<Type>) typeCache.getObject();
        if (json != null) {
            //移除广告视图
            for (int i = 0; i < json.size(); i++) {
                if (json.get(i).getAdvert_id() == -1) {
                    json.remove(i);
                    break;
                }
            }
            typeList = json;
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    //请求分页列表数据
    @Override
    protected void requestData() {
        // Requests are ignored until loadDataWhenReady has run, so refresh and load-more do
        // nothing before the first load.
        if (dataLoaded) {
            ((RankListParser) presenter).loadRankList();
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView headerView) {
                // loadedCount is zeroed before the request, so a refresh counts from zero.
                loadedCount = 0;
                requestData();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView footView) {
                requestData();
            }
        });
    }

    //填充排行榜列表数据
    protected RankingAdapter createRankingAdapter() {
        return new RankingAdapter(getContext(), dataList, typeList,this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When types are still missing, the cache is read again and passed to the adapter, even if
        // it is still null.
        if (typeList == null || typeList.isEmpty()) {
            loadCachedTypes();
            ((RankingAdapter) adapter).setTypes(typeList);
            ((RankingAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void loadDataWhenReady() {
        if(!isAdded()) {
            // While the fragment is not attached, this tries again in 100 ms on the shared main
            // handler.
            mainHandler.postDelayed(retryLoadRunnable,100);
            return;
        }
        if (!dataLoaded) {
            ((RankListParser) presenter).loadRankList();
            dataLoaded = true;
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int identifier) {
        // Results with identifier 32500 replace the list: the old items are cleared before the
        // superclass handles the result.
        if (identifier == 32500) {
            dataList.clear();
        }
        super.onLogicCallback(result, identifier);
    }

    @Override
    public void onDestroy() {
        // Removing the pending retry stops the static handler from calling loadDataWhenReady on a
        // destroyed fragment.
        mainHandler.removeCallbacks(retryLoadRunnable);
        typePresenter.onDestroy();
        super.onDestroy();
    }
}
