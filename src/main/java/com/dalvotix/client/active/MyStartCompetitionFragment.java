/*
 * Lists the competitions the current user started, through CompetitionSearchLoader and
 * CompetitionSearchAdapter with a page size of 20. loadData lets the base class run, then asks the
 * loader for the first page; later pages come from requestData. When the base class reports no
 * more data, showNoMore replaces the usual no-data text with a button to create a competition and
 * a view that opens an explanation page, both wired in initAdapter. Callbacks for actions 2 and 3
 * are recorded as success or failure along with their message and return code.
 */
package com.dalvotix.client.active;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.adapter.CompetitionSearchAdapter;
import com.dalvotix.client.interaction.comment.CompetitionSearchLoader;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.BaseMessageFragment;

public class MyStartCompetitionFragment extends BaseMessageFragment {
    private TextView createCompetitionButton;
    private TextView emptyDataView;
    private String message;
    private int returnCode;
    private boolean isSuccess;

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter6();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected int layoutId() {
        return R.layout.my_fragment_start_competitions;
    }

    /**
     * createPresenter and createLogic each build a separate loader; loadData and requestData cast
     * presenter to CompetitionSearchLoader, so the type must stay.
     */
    protected CompetitionSearchLoader resetRefreshState() {
        return new CompetitionSearchLoader(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();

        setPageSize(20);
    }

    @Override
    protected void initViews(View view) {
        // initAdapter and showNoMore dereference these two views, so initViews must have run
        // before either.
        super.initViews(view);
        createCompetitionButton = (TextView) view.findViewById(R.id.create_competition);
        emptyDataView = (TextView) view.findViewById(R.id.tv_data_is_zero);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void showNoMore() {
        showContent();
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        noDataText.setVisibility(View.GONE);
        noDataText.setEnabled(false);
        viewFlipper.setDisplayedChild(0);
        createCompetitionButton.setVisibility(View.VISIBLE);
        emptyDataView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        createCompetitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SelfCompetitionActivity.class));
            }
        });
        emptyDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FarmTopicActivity with a Topic extra built from fixed values: id "-1", a
                // title asking what creating a competition is, and the address of the description
                // page.
                Intent intent=new Intent();
                intent.setClass(getActivity(), FarmTopicActivity.class);
                intent.putExtra("topic",new Topic("-1","什么是创建比赛","https://music.example//subject/activity_tpl/describe.html",null,-1L,null));
                startActivity(intent);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void reloadData() {

    }

    /**
     * After the base loading step, requests the first page with the login sign through
     * searchFirstPage.
     */
    @Override
    protected void loadData() {
        super.loadData();
        ((CompetitionSearchLoader) presenter).searchFirstPage(UserApi.getLoginSign(getActivity()));
    }

    /**
     * The page number is loadedCount / 20 + 1 with integer division, so 20 loaded items request
     * page 2 and 39 still request page 2.
     */
    @Override
    protected void requestData() {
        ((CompetitionSearchLoader) presenter).searchCompetitions(UserApi.getLoginSign(getActivity()), loadedCount / pageSize + 1, pageSize);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }


    protected CompetitionSearchAdapter createAdapter6() {
        return new CompetitionSearchAdapter(getActivity(), dataList,this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);
        // Action 2 marks success and action 3 failure, each keeping the result's message and
        // return code; other actions only pass through the base handler above.
        switch (action) {
            case 2:
                 isSuccess = true;
                 message = result.getMessage();
                 returnCode = result.getReturnCode();
                break;
            case 3:
                isSuccess = false;
                message = result.getMessage();
                returnCode = result.getReturnCode();
                break;
        }
    }
}
