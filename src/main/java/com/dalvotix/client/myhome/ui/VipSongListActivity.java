/*
 * Shows a list of songs loaded by FarmSongLoader through the TDataListActivity template, using a
 * linear layout, pages of 20 and a VipSongListAdapter. Load-more is switched off, so the footer is
 * only updated if one already exists.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.VipSongListAdapter;
import com.dalvotix.client.myhome.loader.FarmSongLoader;

import java.util.ArrayList;

public class VipSongListActivity extends TDataListActivity {

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new loader, so the base logic and the list logic are separate
        // instances; toGetDataList uses the base logic.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    protected FarmSongLoader reloadAfterLogin() {
        return new FarmSongLoader(TAG, this);    }

    @Override
    protected void initClass() {
        super.initClass();
        // The page size is set right after the base class setup and before any request uses it.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Runs after the base findViews so that the title-bar views are also assigned before
        // initViews sets the title.
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("");
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Requests the page after pageIndex using the page size of 20 set in initClass.
     */
    @Override
    protected void toGetDataList() {
        ((FarmSongLoader) logic).loadData(pageIndex + 1, pageSize);    }

    protected VipSongListAdapter checkLogin() {
        // The activity is passed both as the adapter's context and as its third argument.
        return new VipSongListAdapter(this, items, this);    }

    @Override
    public void onLogicCallback(LogicResult result, int requestId) {
        super.onLogicCallback(result, requestId);
        switch (requestId) {
            case 1:
                result.getArg1();
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // The footer may be missing because enableLoadMore returns false, so its state is set only
        // when one is attached; an empty page marks it NO_MORE.
        if (refreshLayout.getLoadMoreView() != null) {
            if (list.size() == 0) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    protected boolean enableLoadMore() {
        return false;
    }

    @Override
    protected String getNoDataText() {
        return "";
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_data_list;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }
}
