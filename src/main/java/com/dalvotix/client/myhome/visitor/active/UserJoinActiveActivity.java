/*
 * Shows a list of another user's entries in activities, using the id and name passed in the
 * launching intent. The template gets a new UserJoinActiveLogic from both creatLogic and
 * provideListLogic, and an adapter over the shared items list from createAdapter. toGetDataList
 * asks the logic for the list by the stored userId. After every response the load-more footer is
 * set to no more, so the list stays as one response delivered it. The screen does not require
 * login and registers no observer.
 */
package com.dalvotix.client.myhome.visitor.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;

import java.util.ArrayList;

/**
 * 用户参加活动的作品
 */

public class UserJoinActiveActivity extends TDataListActivity {
    private int userId;
    private String userName;
    @Override
    protected BaseLogic creatLogic() {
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

    /**
     * Each call builds a separate logic bound to this activity as its callback, so the two
     * template hooks get two distinct instances.
     */
    protected UserJoinActiveLogic reloadAfterLogin(){
        return new UserJoinActiveLogic(TAG,this);
    }
    @Override
    protected void readIntentData(Intent intent) {
        // A missing id extra falls back to -1, and that value is still passed to the request
        // unchanged.
        userId = intent.getIntExtra("id",-1);
        userName = intent.getStringExtra("name");
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleBarLayout.setVisibility(View.VISIBLE);
        // The title is the user name followed by the fixed suffix, so it depends on readIntentData
        // having stored the name.
        titleView.setText(userName+"的参赛作品");
        helpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_user_join_active_list;
    }

    @Override
    protected void toGetDataList() {
        ((UserJoinActiveLogic)logic).requestJoinList(userId);
    }
    protected UserJoinActiveAdapter checkLogin(){
        return  new UserJoinActiveAdapter(this, items,TAG,userName);
    }

    @Override
    protected void updateLoadMoreState(ArrayList respData) {
        // respData is ignored: whenever a load-more view exists, it is marked as having no more
        // items, whatever the response held.
        if(refreshLayout.getLoadMoreView()!=null)
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }
    @Override
    protected boolean requiresLogin() {
        return false;
    }
    @Override
    protected boolean setNeedObserver() {
        return false;
    }

}
