/*
 * Shows one fans' gift ranking as a paged vertical list. newInstance packs kind, userId and type
 * into arguments, and handleArguments reads them back. requestData sends them with a page number
 * to a GiftWallFansListLoader, which reports through onLogicCallback. Results tagged 1 or 2 are
 * also forwarded to a hosting FansGiftRankActivity. setRankType and refreshList let the host
 * switch the ranking type or reload without recreating the fragment.
 */
package com.dalvotix.client.myhome.giftwall.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.giftwall.FansGiftRankActivity;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.myhome.giftwall.logic.GiftWallFansListLoader;
import com.dalvotix.client.myhome.giftwall.adapter.FansGiftRankAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.TopSpaceDecoration;

import java.util.ArrayList;

/**
 * 类描述：粉丝礼物的榜单列表
 */
public class FansGiftRankFragment extends TDataListFragment{
    /**
     * Starts at 1, but handleArguments overwrites it, and Bundle.getInt yields 0 when the key is
     * missing.
     */
    private int kind=1;
    private int userId;
    private int type;
    private boolean loadEnabled=false;

    public static FansGiftRankFragment newInstance(int kind,int userId,int type){
        Bundle b=new Bundle();
        b.putInt("key_kind",kind);
        b.putInt("com.dalvotix.client.userId", userId);
        b.putInt("key_type", type);
        FansGiftRankFragment f=new FansGiftRankFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected void handleArguments(Bundle b) {
        super.handleArguments(b);
        kind=b.getInt("key_kind");
        userId=b.getInt("com.dalvotix.client.userId");
        type=b.getInt("key_type");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(),20)));
    }

    @Override
    protected void initState2() {
        super.initState2();
        // Sets 20 items per page, the divisor requestData uses to compute page numbers.
        setPageSize(20);
    }

    /**
     * Page numbers are 1-based and derived from the loaded count. With pageSize 20 and 40 items
     * loaded, 40/20+1 requests page 3; 45 items still give page 3 by integer division. The
     * presenter must be a GiftWallFansListLoader, which createPresenter supplies.
     */
    @Override
    protected void requestData() {
        ((GiftWallFansListLoader)presenter).execute(userId,kind,type,loadedCount/pageSize+1,pageSize);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter50();
    }

    protected FansGiftRankAdapter createAdapter50(){
        FansGiftRankAdapter adapter=new FansGiftRankAdapter(this,dataList);
        // The adapter receives kind as its rank type only at creation; later setRankType calls
        // change type, not this value.
        adapter.setRankType(kind);
        return adapter;
    }

    @Override
    protected void updateLoadMoreState(ArrayList tList) {
        super.updateLoadMoreState(tList);
    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        super.onLogicCallback(result, tag);
        // The base handling above runs first for every tag. Tag 1 then stamps kind into arg1 and
        // falls through, so both tag 1 and tag 2 results are passed on to the host activity.
        switch (tag){
            case 1:
                result.setArg1(kind);
            case 2:
                if(getActivity() != null){
                    if(getActivity() instanceof FansGiftRankActivity){
                        ((FansGiftRankActivity)getActivity()).onLogicCallback(result,tag);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void showNoMore() {
        super.showNoMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exposure is tracked only for kind 1 inside FansGiftRankActivity, using the path that
        // activity builds.
        if(kind==1 && getActivity() instanceof FansGiftRankActivity) {
            GiftWallUmsTracker.trackFansFoExposure(((FansGiftRankActivity)getActivity()).buildPrePath());
        }
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * Always stores the new type for later requests, but clears and reloads only when the fragment
     * is added and has a list. Resetting loadedCount to 0 before loadNextPage makes requestData
     * ask for page 0/20+1 = 1.
     */
    public void setRankType(int rankType){
        type=rankType;
        if(isAdded() && dataList != null){
            dataList.clear();
            pageNo=1;
            loadedCount=0;
            loadNextPage();
            hideFrontLayout();
            ((FansGiftRankAdapter)adapter).notifyDataSetChanged();
        }
    }

    public void loadNextPage(){
        // If the load-more footer is already LOADING, the request goes out directly; otherwise
        // only showLoading is called here.
        if(recyclerLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING){
            requestData();
        }else{
            showLoading();
        }
    }

    public void refreshList(){
        hideFrontLayout();
        // An empty list loads the first page. A refresh header already in LOADING triggers
        // refresh(). Otherwise the header is only set to LOADING.
        if(dataList.size()==0){
            loadNextPage();
        }else if(recyclerLayout.getRefreshView().getState() == RefreshView.a_2.LOADING){
            refresh();
        }else{
            recyclerLayout.getRefreshView().setState(RefreshView.a_2.LOADING);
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
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Both factories build a new GiftWallFansListLoader with this fragment's tag and itself as
     * callback, so each call gives a separate instance.
     */
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected String getEmptyText() {
        return "";
    }

    protected GiftWallFansListLoader resetRefreshState() {
        return new GiftWallFansListLoader(tag, this);
    }
}
