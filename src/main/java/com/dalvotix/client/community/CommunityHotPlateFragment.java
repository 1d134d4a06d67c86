/*
 * Shows the hot "interest circle" page. One requestData starts three independent loads: parts,
 * banners and circle activities. Results arrive in onLogicCallback, where code 1 fills the
 * banners, code 2 fills the circle activities, and every other code goes to the base list
 * handling. Banners start in onResume and stop in onPause. The adapter enables its leader view
 * when LeaderManager reports 1 for "NAME_CIRCLE", both when the adapter is created and again after
 * login.
 */
package com.dalvotix.client.community;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityPartAdapter;
import com.dalvotix.client.community.list.CommunityPartRequest;
import com.dalvotix.client.leaders.LeaderManager;

import java.util.ArrayList;

public class CommunityHotPlateFragment extends TDataListFragmentLazyLoading {


    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createPartAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected CommunityPartRequest resetRefreshState() {
        return new CommunityPartRequest(tag, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Keeps at most one recycled view of view type 101 in the shared pool.
        recyclerLayout.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(101,1);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void requestData() {
        ((CommunityPartRequest) presenter).loadParts(new Object[0]);
        ((CommunityPartRequest) presenter).loadBanners();
        ((CommunityPartRequest) presenter).loadCircleActives();
    }

    @Override
    protected String getEmptyText() {
        return "热区还在路上哦~\n点击屏幕召唤试试看";
    }

    protected CommunityPartAdapter createPartAdapter() {
        CommunityPartAdapter adapter = new CommunityPartAdapter(this,dataList);
        // The leader view is enabled only when the stored id is exactly 1. Any other value leaves
        // the adapter as created.
        if(LeaderManager.getInstance().getNeedShowId("NAME_CIRCLE")==1){
            adapter.enableLeaderView();
        }
        return adapter;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        KGLog.d("sseijns","登录成功");
        KGLog.d("sseijns","mDataListAdapter != null  " + (adapter != null));
        KGLog.d("sseijns","LeaderManager.getInstance().getNeedShowBayName(LeaderManager.NAME_CIRCLE)  " + LeaderManager.getInstance().getNeedShowId("NAME_CIRCLE"));
        // Login can happen after the adapter exists, so the leader check runs again here and
        // redraws the list if it passes.
        if(adapter != null&&LeaderManager.getInstance().getNeedShowId("NAME_CIRCLE")==1){
            KGLog.d("sseijns","需要展示");
            ((CommunityPartAdapter)adapter).enableLeaderView();
            ((CommunityPartAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_fcous;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        refreshAdapter();
        KGLog.d("sseijns","OnPlayOnResume");
    }

    @Override
    protected void updateLoadMoreState(ArrayList dataList) {
        // The page never pages: whatever list arrives, the footer is set to NO_MORE.
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KGLog.d("sseijns","onResume");
        // Redraws on each resume and restarts the banners that onPause stopped, so the two calls
        // stay paired.
        refreshAdapter();
        if(adapter != null){
            ((CommunityPartAdapter)adapter).startBanners();
        }
    }

    private void refreshAdapter() {
        KGLog.d("sseijns", "可见检测");
        if (adapter != null) {
            ((CommunityPartAdapter)adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null){
            ((CommunityPartAdapter)adapter).stopBanners();
        }
    }

    @Override
    protected void loadData() {
        // The presenter is attached before the base load runs, so its callbacks reach this
        // fragment.
        attachPresenter(presenter);
        super.loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Banner and circle-activity results are kept out of the base list handling, so they never
        // replace dataList.
        if(what==1){
            ((CommunityPartAdapter)adapter).setBanners((ArrayList) result.getReturnObject());
        }else if(what==2){
            ((CommunityPartAdapter)adapter).setCircleActives((ArrayList) result.getReturnObject());
        }else{
            super.onLogicCallback(result, what);
        }
    }
}
