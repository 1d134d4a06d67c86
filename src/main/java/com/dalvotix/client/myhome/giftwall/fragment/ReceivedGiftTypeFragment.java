/*
 * Shows a lazily loaded, paged list of received gift log entries, filtered by a coin type and a
 * gift type taken from the fragment arguments. The list template gets its GiftLogListLoader from
 * createPresenter and createLogic. requestData then sends the loader both filters plus a page
 * number built from loadedCount and a page size of 20. setGiftType lets a host switch the gift
 * type at runtime, which resets paging and reloads. The state overrides show the recycler while
 * loading or showing content and hide it on empty or error states, and an exposure event is sent
 * the first time the page becomes visible.
 */
package com.dalvotix.client.myhome.giftwall.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.common.skin.SkinManager;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.myhome.giftwall.logic.GiftLogListLoader;
import com.dalvotix.client.myhome.giftwall.adapter.ReceivedGiftTypeAdapter;

public class ReceivedGiftTypeFragment extends TDataListFragmentLazyLoading {
    /**
     * Guards the exposure event so each instance reports it at most once, however often the page
     * becomes visible again.
     */
    private boolean statReported = false;
    // 0 = 全部礼物, 1 = 金豆礼物
    private int coinType = 0;
    /**
     * Defaults to 1 only until handleArguments overwrites it.
     */
    private int giftType = 1;

    @Override
    protected ListLogic createPresenter() {
        // Each call builds a new loader; requestData casts the presenter field to
        // GiftLogListLoader, so the presenter must stay of that type.
        return createGiftLogListLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createReceivedGiftAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createGiftLogListLoader();
    }

    /**
     * The argument keys written here must match the ones handleArguments reads, or both filters
     * silently fall back to 0.
     */
    public static ReceivedGiftTypeFragment newInstance(int type, int giftType) {
        Bundle args = new Bundle();
        args.putInt("key_cointype", type);
        args.putInt("key_type", giftType);
        ReceivedGiftTypeFragment fragment = new ReceivedGiftTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    protected GiftLogListLoader createGiftLogListLoader() {
        return new GiftLogListLoader(tag,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        // Bundle.getInt returns 0 for a missing key, so a fragment created without newInstance
        // ends up with coinType 0 and giftType 0, replacing the field default of 1.
        coinType = arguments.getInt("key_cointype");
        giftType = arguments.getInt("key_type");
    }

    @Override
    protected void initState2() {
        super.initState2();
        // This size is the divisor in requestData's page formula and the value passed as the
        // per-page count.
        setPageSize(20);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.setRefreshView(null);
        viewFlipper.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.transparent));
    }

    /**
     * Argument order is gift type, a literal 1, coin type, 1-based page number and page size. With
     * 40 items loaded and a page size of 20 the page is 40 / 20 + 1 = 3; with nothing loaded it is
     * page 1.
     */
    @Override
    protected void requestData() {
        ((GiftLogListLoader) presenter).execute(new Object[]{giftType, 1, coinType, loadedCount / pageSize + 1, pageSize});
    }
    protected ReceivedGiftTypeAdapter createReceivedGiftAdapter() {
        return new ReceivedGiftTypeAdapter(this,dataList);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Coin types other than 0 or 1 send no event, but the flag is still set, so no event
        // follows later either.
        if (isVisibleToUser && !statReported) {
            if (coinType == 0)
                GiftWallUmsTracker.trackListTypeExposure("全部礼物");
            else if (coinType == 1)
                GiftWallUmsTracker.trackListTypeExposure("金豆礼物");
            statReported = true;
        }
    }
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void hideFrontLayout() {
        super.hideFrontLayout();
        // Brings the list back after an empty or error state hid it.
        recyclerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        // Hides the list so that only the template's empty view shows.
        recyclerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showNetworkSlow() {
        super.showNetworkSlow();
        recyclerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showNetError() {
        super.showNetError();
        recyclerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorText(String error) {
        super.showErrorText(error);
        recyclerLayout.setVisibility(View.GONE);
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        // The list stays visible while loading, so the load-more footer can show progress.
        recyclerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
    @Override
    protected int layoutId() {
        return R.layout.fragment_data_list;
    }

    /**
     * The new type is always stored. When the fragment is not added or has no list yet, nothing
     * else happens and the next request uses the stored type. Otherwise the list is emptied and
     * pageNo and loadedCount are reset, so requestData asks for page 1.
     */
    public void setGiftType(int giftType) {
        this.giftType  = giftType;
        if (!isAdded() || dataList == null){
            return;
        }
        dataList.clear();
        pageNo = 1;
        loadedCount = 0;
        // Shows the now empty list before the adapter is notified, so stale rows vanish at once.
        hideFrontLayout();
        ((ReceivedGiftTypeAdapter)adapter).notifyDataSetChanged();
        // When the load-more footer is already in its loading state, the request goes out
        // directly; otherwise the loading state is shown instead.
        if (recyclerLayout.getLoadMoreView().getState()  == LoadMoreView.a_2.LOADING){
            requestData();
        }else {
            showLoading();
        }
    }
}
