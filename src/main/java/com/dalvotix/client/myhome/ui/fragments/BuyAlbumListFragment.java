/*
 * Lists the albums the current user has bought. Pages are fetched by user id through an
 * AlbumSaleListLoader and shown in an AlbumListForBuyAdapter set to purchased mode with arrows
 * hidden. When result code 32503 arrives, the empty text becomes a link to the full album list.
 * Unless this user closed the panel before, a grid of hot-selling albums is also loaded into a
 * separate panel. Numeric result codes in onLogicCallback drive that panel and the empty state.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.adapter.AlbumListForBuyAdapter;
import com.dalvotix.client.myhome.adapter.AlbumSaleAdapter;
import com.dalvotix.client.myhome.adapter.SpaceItemDecoration;
import com.dalvotix.client.myhome.dialog.DeleteAlbumDialog;
import com.dalvotix.client.myhome.entity.AlbumSaleEntity;
import com.dalvotix.client.myhome.event.ItemPositionEvent;
import com.dalvotix.client.myhome.loader.AlbumSaleListLoader;
import com.dalvotix.client.myhome.ui.AlbumListActivity;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

/**
 * 已购买的专辑列表
 */
public class BuyAlbumListFragment extends TDataListFragment {

    private String tag = BuyAlbumListFragment.class.getSimpleName();

    /**
     * These fields belong to the hot albums panel. They are looked up in initViews and used once
     * the hot list arrives.
     */
    private ImageView closeView;
    private RecyclerView recyclerView;
    private AlbumSaleAdapter hotAdapter;
    private LinearLayout hotLayout;
    /**
     * Set by result code 32503 and never reset here. Once it is true, tapping the empty text opens
     * AlbumListActivity instead of reloading.
     */
    private boolean showAllAlbums = false;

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

    public static BuyAlbumListFragment newInstance() {
        BuyAlbumListFragment fragment = new BuyAlbumListFragment();
        Bundle bundle = new Bundle();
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
    protected int layoutId() {
        return R.layout.fragment_buy_album_list;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The cast holds because createAdapter returns the AlbumListForBuyAdapter built by
        // createListAdapter.
        AlbumListForBuyAdapter adapter = (AlbumListForBuyAdapter) this.adapter;
        adapter.setArrowVisible(false);

        adapter.setPurchasedMode(true);
    }

    /**
     * Requests this user's albums with "1" as the first argument. The page is loadedCount /
     * pageSize + 1, so 20 items loaded at 20 per page requests page 2.
     */
    @Override
    protected void requestData() {
        ((AlbumSaleListLoader) presenter).loadSalesFor("1", String.valueOf(UserApi.getUserId()), loadedCount / pageSize + 1);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 20.0F)));
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();

        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullView, RefreshView refreshView) {
                // Reset before the network check, so the next successful request starts from page
                // 1.
                loadedCount = 0;

                if (!ToolUtils.checkNetwork(getActivity())) {
                    showNetError();
                    return;
                }

                requestData();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullView, LoadMoreView loadMoreView) {
                // With nothing listed, going offline shows the net error view. Otherwise the
                // loaded items stay, a toast appears and the footer shows a load failure.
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
        // This view also serves as the link in the empty state. After code 32503 it opens the
        // album list and stays enabled; before that it disables itself and reloads.
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToastUtils.show(getActivity(), getActivity().getString(R.string.err_no_net));
                    return;
                }

                if (showAllAlbums) {
                    Intent intent = new Intent(getActivity(), AlbumListActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    noDataText.setEnabled(false);
                    showLoading();
                }
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        closeView = (ImageView) rootView.findViewById(R.id.hot_album_close_iv);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.item_recyclerview);
        hotLayout = (LinearLayout) rootView.findViewById(R.id.hot_layout);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int i) {
        super.onLogicCallback(logicResult, i);

        // Code 5 delivers the hot albums, 6 hides their panel, 32503 switches to the no-purchase
        // mode and 20 toasts the message. Any other code gets only the base handling.
        switch (i) {
            case 5:
                ArrayList<AlbumSaleEntity> albumArrayList = (ArrayList<AlbumSaleEntity>) logicResult.getReturnObject();
                showHotAlbums(albumArrayList);

                break;
            case 6:
                hotLayout.setVisibility(View.GONE);

                break;
            case 32503:
                // 没有已购专辑：空白页改为跳转专辑列表，并按设置加载热销专辑
                showAllAlbums = true;
                // The per-user flag defaults to true and is set false only by the panel's close
                // button. Hot albums therefore load until this user has closed the panel once.
                if (PrefsHelper.getBoolean(getContext(), "ALBUM_HOT_CLOSE" + UserApi.getUserId(), true)) {
                    ((AlbumSaleListLoader)presenter).loadSales();
                }

                break;
            case 20:
                ToastUtils.show(getActivity(), logicResult.getMessage());
        }
    }

    private void showHotAlbums(ArrayList<AlbumSaleEntity> albumArrayList) {
        // A null or empty result leaves the panel as it was.
        if (albumArrayList == null || albumArrayList.size() <= 0) return;

        hotLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // The spacing decoration is added only when the grid has no adapter yet. Adding it on
        // every refill would stack another 5 dp of spacing each time.
        boolean firstFill = recyclerView.getAdapter() == null;
        hotAdapter = new AlbumSaleAdapter(false, true);
        recyclerView.setAdapter(hotAdapter);
        // A grid of three columns. Each call replaces both the adapter and the layout manager.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        if (firstFill) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(getContext(), 5.0F)));
        }

        hotAdapter.setAlbums(albumArrayList);
        hotAdapter.notifyDataSetChanged();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hotLayout.setVisibility(View.GONE);
                // Storing false under this user's key stops later 32503 results from loading the
                // hot albums again.
                PrefsHelper.putBoolean(getContext(), "ALBUM_HOT_CLOSE" + UserApi.getUserId(), false);
            }
        });
    }

    /**
     * Keeps the content page visible with a finished footer. It shows the enabled empty text by
     * switching the flipper to its first child.
     */
    @Override
    protected void showEmptyView() {
        showContent();
        if (recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }

        noDataText.setText(getEmptyText());
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        viewFlipper.setDisplayedChild(0);
    }

    @Override
    protected String getEmptyText() {
        // The line break puts the link hint on its own line below the message.
        return "你还没有购买专辑哦！\n查看热销专辑>>";
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    protected AlbumListForBuyAdapter createListAdapter() {
        return new AlbumListForBuyAdapter(dataList, this);
    }

    /**
     * Only events with position 1 act here, and they open the dialog.
     */
    public void onEventMainThread(ItemPositionEvent event) {
        if (event.getPosition() == 1)
            showPurchaseDialog();
    }

    /**
     * The dialog's listener ignores every action code, so this only shows the dialog.
     */
    private void showPurchaseDialog() {
        DeleteAlbumDialog dialog = new DeleteAlbumDialog(getActivity());
        dialog.setListener(new DeleteAlbumDialog.DeleteAlbumListener() {
            @Override
            public void onAction(int code) {}
        });
        dialog.show();
    }
}
