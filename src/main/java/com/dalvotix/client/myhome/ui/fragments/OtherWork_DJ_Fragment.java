/*
 * Shows a paged, pull-to-refresh list of one user's song lists, using the same flow as the album
 * list. newInstance stores the user id, handleArguments reads it back, and requestData asks a
 * DJSongListLoader for the page that follows the rows already loaded. Refresh resets the loaded
 * count, while offline load-more keeps the rows already on screen and marks the footer as failed.
 * The empty text is first-person only when the logged-in user owns the list.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.SongListAdapter;
import com.dalvotix.client.myhome.loader.DJSongListLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

public class OtherWork_DJ_Fragment extends TDataListFragmentLazyLoading {


    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_ohter_works;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Tag handed to every DJSongListLoader this fragment creates.
     */
    private String logTag = OtherWork_DJ_Fragment.class.getSimpleName();

    /**
     * Stays 0 when the fragment has no arguments, because handleArguments then skips the read.
     */
    private int userId;


    public static OtherWork_DJ_Fragment newInstance(int userId){
        OtherWork_DJ_Fragment fragment = new OtherWork_DJ_Fragment();
        Bundle extras = new Bundle();
        extras.putInt("USER_ID", userId);
        fragment.setArguments(extras);
        return fragment;
    }



    @Override
    protected void handleArguments(Bundle ag) {
        super.handleArguments(ag);
        if(ag!=null){
            userId = ag.getInt("USER_ID");
        }

    }

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build a separate loader through resetRefreshState.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createSongListAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }
    @Override
    protected String getEmptyText() {
        // Logged-out viewers and other users get the third-person message; only a logged-in owner
        // whose id equals userId gets the first-person one.
        if(MyApplication.getInstance().isLogin){
            if(UserApi.getUserId()==userId){
                return  "你还没有歌单哦";
            }else{
                return "TA还没有歌单哦";
            }
        }else{
            return "TA还没有歌单哦";
        }

    }

    /**
     * Only constructs a loader bound to this fragment; no state is reset.
     */
    protected DJSongListLoader resetRefreshState() {
            return new DJSongListLoader(logTag,this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(
                new TopSpaceDecoration(
                        DisplayUtil.dip2px(getActivity(), 20.0F)));
    }

    /**
     * The page number is loadedCount / pageSize + 1 with integer division, so with pageSize 20 a
     * loadedCount of 0 gives page 1 and 40 gives page 3; the page size is sent too.
     */
    @Override
    protected void requestData() {
        ((DJSongListLoader)presenter).loadPage(userId,loadedCount/pageSize + 1,pageSize);

    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Refresh sets loadedCount to 0 before the network check, so the next request always
        // starts at page one.
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView) {
                loadedCount=0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                } else {
                    requestData();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView) {
                // Offline load-more shows the full error view only when nothing is loaded;
                // otherwise it toasts and marks the footer as failed so the loaded rows stay
                // visible.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                } else {
                    requestData();
                }
            }
        });
        // Each retry view is disabled before showLoading once the network is available, so
        // repeated taps do nothing.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(),
                            getActivity().getString(R.string.err_no_net));
                    return;
                }
                netErrorText.setEnabled(false);
                showLoading();
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                } else {
                    showLoading();
                    noWifiLayout.setEnabled(false);
                }

            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(),
                            getActivity().getString(R.string.err_no_net));
                    return;
                }
                noDataText.setEnabled(false);
                showLoading();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    public void onLogicCallback(LogicResult result, int who) {
        super.onLogicCallback(result, who);
    }

    /**
     * The adapter shares dataList with the fragment, so rows added by the base list flow are the
     * ones it displays.
     */
    protected SongListAdapter createSongListAdapter(){
        return new SongListAdapter(dataList);
    }
}
