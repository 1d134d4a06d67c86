/*
 * Shows a paged, pull-to-refresh list of one user's albums, either as the owner's own works or as
 * a visitor's view. newInstance packs the user id, a my-works flag and play arguments into the
 * fragment arguments, and handleArguments unpacks them. requestData asks the AlbumSaleListLoader
 * for the page that follows the rows already loaded, and results return through onLogicCallback.
 * An ItemPositionEvent can open a delete dialog; confirming it sends a sale check for that album,
 * and a later result with who 2 removes the row at the position carried back.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.myhome.adapter.CommonAlbumListAdapter;
import com.dalvotix.client.myhome.dialog.DeleteAlbumDialog;
import com.dalvotix.client.myhome.event.ItemPositionEvent;
import com.dalvotix.client.myhome.loader.AlbumSaleListLoader;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

public class OtherAlbumListFragment extends TDataListFragmentLazyLoading<ListLogic, AlbumInfo, RecyclerView.Adapter

        >{
    /**
     * Tag handed to every AlbumSaleListLoader this fragment creates.
     */
    private String logTag = OtherAlbumListFragment.class.getSimpleName();

    /**
     * Whose albums are listed; compared with UserApi.getUserId() to choose the owner or visitor
     * adapter flags and empty text.
     */
    private int userId;
    /**
     * Set from the isMyWorkFragment argument; it decides whether the owner arrow can show and
     * which click report is sent.
     */
    private boolean isMyWork = false;

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_collect_album_list;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Callers must build the fragment here, because handleArguments reads exactly the userId and
     * isMyWorkFragment keys written below.
     */
    public static OtherAlbumListFragment newInstance(int userId, boolean isMyWorkFragment){
        OtherAlbumListFragment fragment = new OtherAlbumListFragment();
        Bundle extras = new Bundle();
        SingBaseSupportFragment.putPlayArgs(extras, "我页面", "我的作品");
        extras.putInt("userId", userId);
        extras.putBoolean("isMyWorkFragment", isMyWorkFragment);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle ag) {
        super.handleArguments(ag);
        // Restores the play source and page stored by putPlayArgs, which loadData later passes to
        // the adapter.
        loadPlayArgs();
        this.userId = ag.getInt("userId");
        this.isMyWork = ag.getBoolean("isMyWorkFragment", false);
    }

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build a new loader through resetRefreshState, so
        // the two calls never share one instance.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createAlbumAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * Despite its name, this only constructs a loader bound to this fragment and resets nothing.
     */
    protected AlbumSaleListLoader resetRefreshState() {
        return new AlbumSaleListLoader(logTag,this);
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds a 20 dp top gap above list items, converted to pixels for the current screen
        // density.
        recyclerLayout.getRecyclerView().addItemDecoration(
                new TopSpaceDecoration(
                        DisplayUtil.dip2px(getActivity(), 20.0F)));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The page number comes from integer division: with pageSize 20 and loadedCount 40 it asks for
     * page 3, with loadedCount 25 for page 2, and after a refresh sets loadedCount to 0 it asks
     * for page 1.
     */
    @Override
    protected void requestData() {
        ((AlbumSaleListLoader)presenter).loadPage(String.valueOf(userId),loadedCount/pageSize + 1);
    }


    @Override
    protected void loadData() {
        // The adapter is cast to CommonAlbumListAdapter, which holds because createAdapter always
        // returns one from createAlbumAdapter.
        super.loadData();
        ((CommonAlbumListAdapter)adapter).setPlaySource(getPlaySource());
        ((CommonAlbumListAdapter)adapter).setPlayPage(getPlayPage());

        // The arrow shows only when a user is logged in, that user's id equals userId, and
        // isMyWork is true; bought counts are hidden in all three branches.
        if(MyApplication.getInstance().isLogin){
            if(UserApi.getUserId()==userId&&isMyWork){
                ((CommonAlbumListAdapter)adapter).setShowArrow(true);
                ((CommonAlbumListAdapter)adapter).setShowBoughtCount(false);
            }else{
                ((CommonAlbumListAdapter)adapter).setShowArrow(false);
                ((CommonAlbumListAdapter)adapter).setShowBoughtCount(false);
            }
        }else{
            ((CommonAlbumListAdapter)adapter).setShowArrow(false);
            ((CommonAlbumListAdapter)adapter).setShowBoughtCount(false);
        }

        ((CommonAlbumListAdapter)adapter).setListener(new CommonAlbumListAdapter.OnAlbumActionListener() {
            @Override
            public void onArrowClick() {
            }
            @Override
            public void onAlbumClick() {
                // Clicks are reported to a different stats event depending on whether this is the
                // owner's works tab or another user's page.
                if(isMyWork){
                     MyHomeReport.reportMyWorksTabListClick("album");
                }else{
                    MyHomeReport.reportOtherHomepageTabListClick("album");
                }
            }
            @Override
            public void onAlbumSelected(AlbumInfo albumInfo) {
            }
        });
    }


    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Refresh clears loadedCount before checking the network, so the next successful request
        // always asks for page one.
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing view, RefreshView refreshView) {
                loadedCount = 0;
                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                } else {
                    requestData();
                }
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing view, LoadMoreView loadMoreView) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    // With no rows yet, the full network-error view is shown; with rows already on
                    // screen, they stay visible and only a toast plus a failed load-more footer
                    // appear.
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
        // When the network is back, the retry view is disabled so repeated taps cannot stack up
        // before showLoading runs.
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
    protected String getEmptyText() {
        // The first-person messages appear only when the logged-in id equals userId, and the
        // my-works message also needs isMyWork; logged-out viewers always get the third-person
        // text.
        if(MyApplication.getInstance().isLogin){
            if(UserApi.getUserId()==userId){
                if(isMyWork){
                    return  "你还没有发表过专辑作品哦";
                }
                return  "你还没有专辑哦";

            }else{
                return "TA还没有专辑哦";
            }
        }else{
            return "TA还没有专辑哦";
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int who) {
        super.onLogicCallback(result, who);
        switch (who) {
            // the album at arg1 has been deleted
            case 2:
                // The position from the result indexes dataList directly, so it must still match
                // the list as it was when the delete was requested.
                int position=result.getArg1();
                dataList.remove(position);
                // An emptied list switches to the no-more state rather than refreshing an empty
                // adapter.
                if (dataList.size()>0){
                    ((CommonAlbumListAdapter)adapter).notifyDataSetChanged();
                }else {
                    showNoMore();
                }
                ToastUtils.show(getActivity(),result.getMessage());
                break;
            // Results with who 3 or 20 only surface their message to the user.
            case 3:
            case 20:
                ToastUtils.show(getActivity(),result.getMessage());
                break;
        }
    }

    /**
     * The adapter wraps the same dataList instance, so removals in onLogicCallback show up after
     * notifyDataSetChanged.
     */
    protected CommonAlbumListAdapter createAlbumAdapter(){
        return new CommonAlbumListAdapter(this,dataList);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ItemPositionEvent event){
        // Only events whose position is 1 open the dialog, and the event's count is then used as
        // the list index.
        if(event.getPosition()==1){
            showItemDialog(event.getCount());
        }
    }

    private void showItemDialog(final int position){
        // Out-of-range indexes are ignored, so a stale event shows no dialog.
        if (dataList!=null&&position<dataList.size()) {
            DeleteAlbumDialog deleteDialog=new DeleteAlbumDialog(getActivity());
            deleteDialog.setType(dataList.get(position).getAlbumId());
            deleteDialog.setListener(new DeleteAlbumDialog.DeleteAlbumListener() {
                // The bounds check is repeated because the list can shrink or be refreshed while
                // the dialog is open.
                @Override
                public void onAction(int action) {
                    // 1008: delete chosen in the dialog
                    if (action==1008&&dataList!=null&&!dataList.isEmpty()&&position<dataList.size()){
                        ((AlbumSaleListLoader)presenter).requestSaleCheck(UserApi.getLoginSign(getContext()), dataList.get(position).getAlbumCode(),position);
                       }
                }
            });
            deleteDialog.show();
        }
    }
}
