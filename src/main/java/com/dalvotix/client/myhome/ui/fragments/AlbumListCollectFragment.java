/*
 * Shows the user's collected albums as a lazily loaded, paged list. An AlbumSaleListLoader fetches
 * pages by number, the number being derived from how many items are already loaded. A
 * CommonAlbumListAdapter renders the items with song counts and arrows shown. Pull-to-refresh and
 * load-more check the network first and fall back to error views or a toast. An ItemPositionEvent
 * opens a delete dialog, and confirming it uncollects the album through AlbumApi and removes it
 * from the list.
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
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.api.AlbumApi;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.myhome.adapter.CommonAlbumListAdapter;
import com.dalvotix.client.myhome.dialog.DeleteAlbumDialog;
import com.dalvotix.client.myhome.event.ItemPositionEvent;
import com.dalvotix.client.myhome.loader.AlbumSaleListLoader;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

/**
 * 收藏页，专辑列表
 */
public class AlbumListCollectFragment extends TDataListFragmentLazyLoading {

    /**
     * Used both to build the loaders and to tag the uncollect request.
     */
    private String tag = AlbumListCollectFragment.class.getSimpleName();

    /**
     * Builds a new loader on each call, as createLogic does; both are keyed by tag.
     */
    @Override
    protected ListLogic createPresenter() {
        return createLoader();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createListAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createLoader();
    }

    public static AlbumListCollectFragment newInstance() {
        AlbumListCollectFragment fragment = new AlbumListCollectFragment();
        Bundle bundle = new Bundle();
        // Puts two labels into the arguments through the base fragment's helper.
        SingBaseSupportFragment.putPlayArgs(bundle, "我页面", "我的收藏");

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected AlbumSaleListLoader createLoader() {
        return new AlbumSaleListLoader(tag, this);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Adds a 20 dp top gap, converted to pixels for the device.
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 20.0F)));
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_collect_album_list;
    }

    /**
     * Runs after the base load setup. The cast holds because createAdapter returns the
     * CommonAlbumListAdapter built by createListAdapter.
     */
    @Override
    protected void loadData() {
        super.loadData();

        CommonAlbumListAdapter adapter = (CommonAlbumListAdapter) this.adapter;
        adapter.setShowSongCount(true);
        adapter.setShowArrow(true);
        adapter.setShowBoughtCount(false);

        // Only album clicks report an event; arrow clicks and album selection do nothing here.
        adapter.setListener(new CommonAlbumListAdapter.OnAlbumActionListener() {
            @Override
            public void onArrowClick() {}

            @Override
            public void onAlbumClick() {
                AlbumEvents.reportMyCollectAlbumTabList();
            }

            @Override
            public void onAlbumSelected(AlbumInfo albumInfo) {}
        });
    }

    /**
     * Page numbers start at 1 and follow from the items already loaded. With pageSize 20,
     * loadedCount 0 requests page 1 and 40 requests page 3; 45 also gives 45 / 20 + 1 = 3 under
     * integer division.
     */
    @Override
    protected void requestData() {
        ((AlbumSaleListLoader) presenter).loadSalesByType(loadedCount / pageSize + 1);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullView, RefreshView refreshView) {
                // Reset before the network check, so even a refresh that fails offline starts from
                // page 1 on the next request.
                loadedCount = 0;

                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                    return;
                }

                requestData();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullView, LoadMoreView loadMoreView) {
                // Offline with nothing loaded, the net error view replaces the list. With items
                // already shown, they stay, a toast appears and the footer is marked as failed.
                if (!ToolUtils.checkNetwork(getActivity())) {
                    if (dataList.size() == 0) {
                        showNetError();
                    } else {
                        showToastRes(R.string.err_no_net);
                        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                    }
                    return;
                }

                requestData();
            }
        });

        // All three retry views follow one pattern. While offline they toast and stay enabled;
        // otherwise they disable themselves, so further taps are ignored, and show loading.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }
                netErrorText.setEnabled(false);
                showLoading();
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }
                showLoading();
                noWifiLayout.setEnabled(false);
            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }
                noDataText.setEnabled(false);
                showLoading();
            }
        });
    }

    @Override
    protected String getEmptyText() {
        return "快去收藏喜欢的专辑吧";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Result code 20 carries a message, which is shown as a toast after the base handling.
     */
    @Override
    public void onLogicCallback(LogicResult logicResult, int i) {
        super.onLogicCallback(logicResult, i);
        if (i == 20) ToastUtils.show(getActivity(), logicResult.getMessage());
    }

    protected CommonAlbumListAdapter createListAdapter() {
        return new CommonAlbumListAdapter(this, dataList);
    }

    /**
     * Only events with position 1 act here, and their count is used as the index into dataList.
     */
    public void onEventMainThread(ItemPositionEvent event) {
        if (event.getPosition() == 1)
            confirmDelete(event.getCount());
    }

    /**
     * Stale indexes at or past the end of the list are ignored.
     */
    private void confirmDelete(final int position) {
        if (dataList == null || position >= dataList.size())
            return;

        final AlbumInfo album = (AlbumInfo) dataList.get(position);
        DeleteAlbumDialog dialog = new DeleteAlbumDialog(getActivity());
        dialog.setListener(new DeleteAlbumDialog.DeleteAlbumListener() {
            @Override
            public void onAction(int code) {
                // 1008：用户确认删除
                if (code == 1008) {
                    // Uses the album captured when the dialog was built.
                    AlbumApi.getInstance().uncollectAlbum(album, tag, new AlbumApi.AlbumStateCallback() {
                        @Override
                        public void onSuccess(AlbumInfo albumInfo) {
                            ToastUtils.show(getActivity(), "删除成功");

                            // Looks the album up again because the list may have changed during the
                            // request. Removing the last item shows the no-more state instead of
                            // an empty list.
                            int index = dataList.indexOf(album);
                            if (index >= 0) {
                                dataList.remove(index);
                                if (dataList.size() > 0) {
                                    ((CommonAlbumListAdapter)adapter).notifyDataSetChanged();
                                } else {
                                    showNoMore();
                                }
                            }
                        }

                        // A failure leaves the list unchanged and only shows the returned message.
                        @Override
                        public void onFail(AlbumInfo albumInfo, String msg) {
                            ToastUtils.show(getActivity(), msg);
                        }
                    });
                }
            }
        });
        dialog.show();
    }
}
