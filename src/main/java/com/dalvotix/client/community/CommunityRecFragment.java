/*
 * Shows a recommended community post feed with banners at the top, using BannerPostRequest for
 * both. loadData runs the base list loading and then requests the banner list, while requestData
 * asks for each page of 20 posts. Banner results arrive on logic source 1 and go straight to the
 * adapter, and every other source is left to the base list fragment. Deleted posts are dropped
 * from dataList through an event-bus handler.
 */
package com.dalvotix.client.community;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.CommunityPostAdapter;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.list.BannerPostRequest;

import java.util.ArrayList;

public class CommunityRecFragment extends TDataListFragmentLazyLoading {
    protected CommunityPostAdapter createAdapter21(){
        return new CommunityPostAdapter(this,dataList);
    }
    /**
     * Called by both createPresenter and createLogic, giving each its own BannerPostRequest.
     */
    protected BannerPostRequest resetRefreshState(){
        return new BannerPostRequest(tag,this);
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter21();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }


    @Override
    protected void initState2() {
        super.initState2();
        setPageSize(20);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_community_fcous;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    /**
     * Requests the page after pageNo, e.g. pageNo 2 asks for page 3 of pageSize posts.
     */
    @Override
    protected void requestData() {
        ((BannerPostRequest)presenter).loadPosts(pageNo + 1, pageSize);
    }


    @Override
    protected void loadData() {
        // Banners are requested after the base loading, so they arrive through onLogicCallback
        // independently of the first page.
        super.loadData();
        ((BannerPostRequest)presenter).loadBannerList();
    }

    @Override
    public void onLogicCallback(LogicResult result, int source) {
        switch (source){
            // The banner list is passed to the adapter without going into dataList or the paging
            // logic.
            case 1:
                ((CommunityPostAdapter)adapter).setBanners((ArrayList) result.getReturnObject());
                break;
            default:
                super.onLogicCallback(result, source);
                break;
        }
    }
    /**
     * Removes the deleted post by equality and refreshes the adapter whenever a list exists.
     */
    public void onEventMainThread(DeletePostEvent event){
        if(dataList!=null){
            dataList.remove(event.getPost());
            ((CommunityPostAdapter)adapter).notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroy() {
        // The adapter's bus registration is released after the base teardown.
        super.onDestroy();
        ((CommunityPostAdapter)adapter).unregisterBus();
    }
}
