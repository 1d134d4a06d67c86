/*
 * Shows one fan ranking board in a RecyclerView, either the day list or the total list, chosen by
 * the fans_type argument. requestData does nothing; rows are pushed in by the owner through
 * showTopTen, which copies the matching list out of a DokiFansTopTen into dataList and then either
 * refreshes FansTopTenAdapter or shows the empty state. A board that arrives before the list
 * template has built dataList is kept in topTen and replayed by loadData. Pull-to-refresh and
 * load-more are switched off, and getScrollableView hands the inner RecyclerView to an outer
 * scrolling layout.
 */
package com.dalvotix.client.doki.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.logic.FansTopTenList;
import com.dalvotix.client.doki.adapter.FansTopTenAdapter;
import com.dalvotix.client.doki.entity.DokiFansTopTen;

public class DokiFansTopTenFragment extends TDataListFragment implements ScrollableViewHelper.ScrollableViewProvider {

    /**
     * Read from the musicUserId argument in handleArguments, with 0 when the argument is absent.
     */
    private int userId = 0;
    //榜单类别：1-日榜 2-总榜
    private int fansType = 1;

    /**
     * Last board passed to showTopTen, kept so that loadData can show it once dataList exists.
     */
    private DokiFansTopTen topTen;

    /**
     * The list does not take part in player registration, and requiresLogin below lets it open
     * without a login.
     */
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * The keys musicUserId and fans_type must match the ones read in handleArguments, or the
     * defaults 0 and 1 (day board) are used instead.
     */
    public static DokiFansTopTenFragment newInstance(int musicUserId, int fansType) {
        DokiFansTopTenFragment fragment = new DokiFansTopTenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("musicUserId", musicUserId);
        bundle.putInt("fans_type", fansType);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * createPresenter and createLogic each call createFansTopTenList, so each call builds its own
     * FansTopTenList bound to this fragment's tag.
     */
    @Override
    protected ListLogic createPresenter() {
        return createFansTopTenList();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createTopTenAdapter();
    }


    @Override
    protected BaseLogic createLogic() {
        return createFansTopTenList();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        userId = arguments.getInt("musicUserId", 0);
        fansType = arguments.getInt("fans_type", 1);
    }

    protected FansTopTenList createFansTopTenList() {
        return new FansTopTenList(tag, this);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_doki_fans_top_ten;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Left empty because the rows come from showTopTen, not from a request made by this fragment.
     */
    @Override
    protected void requestData() {
    }

    /**
     * Runs after the base class has set up recyclerLayout and adapter, so the list settings and
     * the adapter's rank mode can only be applied here. Setting the refresh and load-more views to
     * null and blocking over-scroll turns the list into a fixed board. Replaying topTen covers a
     * result that came in while dataList was still null.
     */
    @Override
    protected void loadData() {
        super.loadData();
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setCanOverBottom(false);
        recyclerLayout.setLoadMoreView(null);
        recyclerLayout.setRefreshView(null);
        ((FansTopTenAdapter) adapter).setRankMode(fansType);
        if (topTen != null) {
            showTopTen(topTen);
        }
    }

    @Override
    protected String getEmptyText() {
        return "快去为TA打榜，占领榜首吧";
    }

    protected FansTopTenAdapter createTopTenAdapter() {
        return new FansTopTenAdapter(dataList);
    }

    /**
     * Returns null until the template has created recyclerLayout, so an outer layout asking early
     * gets no view.
     */
    @Override
    public View getScrollableView() {
        return recyclerLayout == null ? null : recyclerLayout.getRecyclerView();
    }

    /**
     * A fansType of 1 reads the day list. Any other value reads the total list. The rows are
     * appended to dataList. A board that comes before dataList is set up is kept, and loadData
     * shows it.
     */
    public void showTopTen(DokiFansTopTen topTen) {
        this.topTen = topTen;
        if (dataList == null) {
            return;
        }
        if (fansType == 1) {
            dataList.addAll(topTen.getDay());
        } else {
            dataList.addAll(topTen.getTotal());
        }

        // A non-empty list hides frontLayout and redraws the adapter; an empty one puts the
        // list_douzi_dabang icon above noDataText and switches to the empty state with
        // getEmptyText.
        if (dataList.size() > 0) {
            frontLayout.setVisibility(View.GONE);
            ((FansTopTenAdapter) adapter).notifyDataSetChanged();
        } else {
            noDataText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.list_douzi_dabang), null, null);
            showEmpty();
        }
    }
}
