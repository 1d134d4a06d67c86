/*
 * Lists the competitions the current user joined, loaded page by page through
 * CompetitionListLoader into HomeCompetitionAdapter. The page size moves between 20 and 21.
 * initState2 starts it at 21, refresh and loadMore drop it to 20 before delegating, and each logic
 * callback sets it from the stored official count. requestData derives the page number from
 * loadedCount and chooses the last request argument from how many items are already listed.
 */
package com.dalvotix.client.active;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.adapter.HomeCompetitionAdapter;
import com.dalvotix.client.interaction.comment.CompetitionListLoader;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.BaseMessageFragment;
import com.dalvotix.client.util.ToolUtils;

public class MySelfCompetitionFragment extends BaseMessageFragment {

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter5();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_self_active;
    }

    /**
     * createPresenter and createLogic each get a new instance; requestData casts presenter to
     * CompetitionListLoader, so the type must stay.
     */
    protected CompetitionListLoader resetRefreshState() {
        return new CompetitionListLoader(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void reloadData() {

    }

    @Override
    protected void showNoMore() {
         recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
    }

    @Override
    protected void initState2() {
        super.initState2();
        pageSize = 21;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
    }



    @Override
    protected void requestData() {
         // The page number is loadedCount / pageSize + 1 with integer division: loadedCount 0
         // gives page 1, and 40 with pageSize 20 gives page 3. The last argument is "2" once
         // dataList holds at least pageSize items, otherwise "0".
         if (dataList.size()>=pageSize){
             ((CompetitionListLoader) presenter).requestCompetitions(UserApi.getLoginSign(getActivity()), loadedCount / pageSize + 1, pageSize,"2");

        }else {
             ((CompetitionListLoader) presenter).requestCompetitions(UserApi.getLoginSign(getActivity()), loadedCount / pageSize + 1, pageSize,"0");
         }

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected HomeCompetitionAdapter createAdapter5() {
        return new HomeCompetitionAdapter(getActivity(), dataList);
    }



    @Override
    public void onLogicCallback(LogicResult result, int action) {
        super.onLogicCallback(result, action);
        // The cast requires createAdapter5 to keep returning HomeCompetitionAdapter; its counts
        // are refreshed after every callback, whatever the action.
        HomeCompetitionAdapter adapter= (HomeCompetitionAdapter) this.adapter;
        adapter.refreshCounts();
        // An absent "officialcount" entry reads as 0 and yields pageSize 20; any other value
        // yields 21, which the next request uses.
        int officialCount = ToolUtils.getPrefValue("inOfficialPref", MyApplication.getContext(), "officialcount", 0);
        if (officialCount==0){
            pageSize=20;
        }else pageSize=21;


    }

    @Override
    protected void loadMore() {

        // Reset to 20 before the base class pages, overriding the value the last callback chose.
        pageSize=20;
        super.loadMore();
    }

    @Override
    protected void refresh() {
        pageSize=20;
        super.refresh();
    }

    @Override
    protected void showNetError() {
        super.showNetError();
    }
}
