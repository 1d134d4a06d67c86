/*
 * Shows a user's recent visitors as a list of users, for the id in the "ID" extra. toGetDataList
 * asks the VisitorUserList loader for a page computed from offset and pageSize (20, set in
 * initClass), and MyZpAdapter draws the rows. The title, back button and page-exposure stat are
 * set up around the base list flow. Pull-to-refresh is removed, and the load-more footer is set to
 * NO_MORE after each load.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.adapter.MyZpAdapter;
import com.dalvotix.client.myhome.visitor.request.VisitorUserList;
import com.dalvotix.client.myhome.visitor.stats.VisitorPageStats;

import java.util.ArrayList;

public class FkZpActivity extends TDataListActivity<VisitorUserList,User,MyZpAdapter> {

    /**
     * 标示类型
     */
    @Deprecated
    public static final String TYPE = "com.dalvotix.client.type_home";

    @Deprecated
    public static final int FK = 1;
    /**
     * Whose visitors are listed; it is 0 when the "ID" extra is absent and is passed unchanged to
     * loadVisitors.
     */
    private int userId;

    /**
     * reloadAfterLogin builds a new loader on every call, so this method and provideListLogic
     * return separate instances.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected VisitorUserList provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected MyZpAdapter createAdapter() {
        return checkLogin();
    }

    protected VisitorUserList reloadAfterLogin() {
        return new VisitorUserList(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        userId = getIntent().getIntExtra("ID",0);
    }

    @Override
    protected void initClass() {
        super.initClass();

        // toGetDataList uses this page size both as the request size and to turn offset into a
        // page number.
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
        titleView.setText("最近访客");
        backButton.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshView(null);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        VisitorPageStats.exposePage6511();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void toGetDataList() {
        // The page number is 1-based and derived from offset: with pageSize 20, offset 0 gives
        // page 1 and offset 40 gives page 3; integer division drops any partial page.
        logic.loadVisitors(userId,(offset / pageSize )+ 1,pageSize);
    }

    protected MyZpAdapter checkLogin() {
        return new MyZpAdapter(this, items,TAG);
    }
    @Override
    protected int createContetntView() {
        return R.layout.fans_fragment;
    }
    @Override
    protected void updateLoadMoreState(ArrayList list) {
        // Whatever list came back, the footer is set to NO_MORE.
        refreshLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    @Override
    protected String getNoDataText() {
        return "暂无访客";
    }
}
