/*
 * Shows the user's withdrawal records as a paged RecyclerView list, reached from the withdrawal
 * screen's title link. The base list activity drives the loading, and toGetDataList turns its
 * offset into a 1-based page number for WithdrawalsLoader, 20 rows at a time. The rows are drawn
 * by WithdrawalsListAdapter.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.WithdrawalsListAdapter;
import com.dalvotix.client.myhome.loader.WithdrawalsLoader;

public class WithdrawalsListActivity extends TDataListActivity {


    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Builds a new WithdrawalsLoader bound to this activity's tag, for both creatLogic and
     * provideListLogic.
     */
    protected WithdrawalsLoader reloadAfterLogin() {
        return new WithdrawalsLoader(TAG, this);
    }

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new WithdrawalsLoader, so creatLogic and provideListLogic get separate
        // instances.
        return reloadAfterLogin();
    }

    /**
     * The adapter wraps the base class's items list, so rows added by the base loading code show
     * up in it.
     */
    protected WithdrawalsListAdapter checkLogin() {
        return new WithdrawalsListAdapter(items, this, this);
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_withdrawalslist;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    /**
     * Converts the offset into a 1-based page. For example, offset 40 with a page size of 20
     * requests page 3.
     */
    @Override
    protected void toGetDataList() {
        ((WithdrawalsLoader) logic).loadData(offset / pageSize + 1, pageSize);
    }

    @Override
    protected String getNoDataText() {
        return "你还没有提现，请先提现吧";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
    }


    @Override
    protected void initClass() {
        super.initClass();
        // Sets the page size of 20 after the base class setup, and toGetDataList uses it for both
        // the page number and the page size.
        setPageSize(20);
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();

    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        helpButton.setIsMusicPlayPage(false);

        titleView.setText("申请进度");
    }

    @Override
    protected void addListeners() {
        super.addListeners();

    }

}
