/*
 * Shows the official competition list as a vertically scrolling, page-by-page list built on
 * TDataListActivity. Both logic hooks return a fresh ActiveListTask from reloadAfterLogin, and
 * createAdapter returns an ActiveAdapter from checkLogin over the base class's items list.
 * toGetDataList then asks that task for the next page. The title bar reads "官方比赛" with back and
 * help buttons shown, and the screen opens without login and without an observer.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.ActiveAdapter;
import com.dalvotix.client.active.logic.ActiveListTask;

/**
 * 官方比赛
 */
public class ActiveActivity extends TDataListActivity {
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    /**
     * Each call builds a new ActiveListTask, so creatLogic and provideListLogic each get their own
     * instance.
     */
    protected ActiveListTask reloadAfterLogin() {
        return new ActiveListTask(TAG, this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initClass() {
        super.initClass();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("官方比赛");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void readIntentData(Intent intent) {
    }


    /**
     * Turns the item offset into a 1-based page number by integer division. Offset 0 with pageSize
     * 20 asks for page 1, offset 40 asks for page 3, and offset 45 still yields page 3. pageSize
     * must be non-zero. The cast of logic holds because creatLogic supplies an ActiveListTask.
     */
    @Override
    protected void toGetDataList() {
        ((ActiveListTask) logic).load(offset / pageSize + 1, pageSize);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    protected ActiveAdapter checkLogin() {
        return new ActiveAdapter(this, items, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_active;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int task) {
        super.onLogicCallback(logicResult, task);
        switch (task) {
            case 32500:
                items.size();
                break;
        }
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
