/*
 * A list of MVs for a user, loaded ten per page through MvListRequest2, with the currently playing
 * item marked in the adapter. The user id and MV id come from the arguments in initListeners.
 * loadData then marks that MV as playing, and setKeyword changes the mark later. resetRefreshState
 * turns pull-to-refresh off and enableRefresh turns it on. The close view resets paging and posts
 * an MvState with position 2 on EventBus.
 */
package com.dalvotix.client.mv.ui.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.R;
import com.dalvotix.client.mv.model.MvState;
import com.dalvotix.client.mv.list.MvListRequest2;
import com.dalvotix.client.mv.ui.adapter.MvListAdapter;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.ypy.eventbus.EventBus;

public class MVListFragment extends TDataListFragment {

    /**
     * 0 unless the arguments hold MV_USER_ID; sent as the first loadMvList argument.
     */
    private int userId = 0;
    private String mvId;
    private TextView closeOtherMvView;
    /**
     * Page size for requestData, separate from the template's pageSize.
     */
    protected int pageSize3 = 10;

    @Override
    protected ListLogic createPresenter() {
        return createPresenter2();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAdapter46();
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter2();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        closeOtherMvView = (TextView) view.findViewById(R.id.close_other_mv_tv);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        closeOtherMvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing loadedCount makes the next requestData ask for page 1.
                loadedCount = 0;
                MvState status = new MvState();
                status.setPosition(2);
                EventBus.getDefault().post(status);
            }
        });
        // Missing keys leave the user id at 0 and the MV id at null.
        if (getArguments() != null) {
            userId = getArguments().getInt("MV_USER_ID");
            mvId = getArguments().getString("mvId");
        }
    }


    /**
     * The keyword becomes the adapter's playing id; before the adapter exists, the call does
     * nothing.
     */
    public void setKeyword(String keyword) {
        if (adapter != null) {
            ((MvListAdapter) adapter).setPlayingId(keyword);
            ((MvListAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 重置下拉刷新
     */
    public void resetRefreshState() {
        recyclerLayout.setCanOverTop(false);
        recyclerLayout.setRefreshView(null);
    }

    /**
     * 可以下拉刷新
     */
    public void enableRefresh() {
        recyclerLayout.setCanOverTop(true);
        recyclerLayout.setRefreshView(new RefreshView(getContext()));
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected MvListRequest2 createPresenter2() {
        return new MvListRequest2(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Page from loaded rows by integer division: 23 rows with pageSize3 of 10 gives page 3; the
     * other arguments are fixed at 1, 1 and 0.
     */
    @Override
    protected void requestData() {
        ((MvListRequest2) presenter).
                loadMvList(userId, 1,
                        loadedCount / pageSize3 + 1, pageSize3

                        , 1, 0);
    }

    protected MvListAdapter createAdapter46() {
        return new MvListAdapter(this, dataList, getActivity());
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((MvListAdapter) adapter).setPlayingId(mvId);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_mv_list;
    }

}
