/*
 * Shows the official competitions as a paged list for a logged-in user, built on
 * TDataListActivity. The base class drives loading and calls toGetDataList for each page. That
 * call sends the login sign, the page number and the argument "1" through CompetitionListLogic,
 * and CompetitionListAdapter renders the base class's items.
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
import com.dalvotix.client.active.adapter.CompetitionListAdapter;
import com.dalvotix.client.interaction.CompetitionListLogic;
import com.dalvotix.client.myhome.UserApi;

public class OfficialCompetitionActivity extends TDataListActivity {

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_official_competition;
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        titleView.setText("官方比赛");
        // INVISIBLE rather than GONE, so the help button keeps its space in the title bar.
        helpButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);

    }

    @Override
    protected void addListeners() {
        super.addListeners();
    }

    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected void showNoData() {
        super.showNoData();
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected String getNoDataText() {
        return "木有您要找的官方比赛哟";
    }
    /**
     * creatLogic and provideListLogic each get a new instance. toGetDataList casts listLogic to
     * CompetitionListLogic, so this type must stay.
     */
    protected CompetitionListLogic reloadAfterLogin() {
        return new CompetitionListLogic(TAG, this);
    }

    /**
     * The page number is offset / pageSize + 1 with integer division; with pageSize 20, offset 0
     * asks for page 1 and offset 45 for page 3.
     */
    @Override
    protected void toGetDataList() {
        ((CompetitionListLogic) logic).requestCompetitions(UserApi.getLoginSign(this), offset / pageSize + 1, pageSize, "1");
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    /**
     * Builds the adapter over the base class's items list; createAdapter returns it.
     */
    protected CompetitionListAdapter checkLogin() {
        return new CompetitionListAdapter(this, items);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);

    }

}
