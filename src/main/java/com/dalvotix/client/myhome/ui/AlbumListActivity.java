/*
 * Album list screen that combines banner albums, an album library and paged on-sale albums in one
 * AlbumListAdapter2. Opening or refreshing the screen requests banners and library page 1. The
 * library result, success or failure, triggers on-sale page 1 only while isRefresh is true. When
 * that first on-sale page arrives or fails, isRefresh is cleared, so scroll-driven toGetDataList
 * calls load later on-sale pages from offset. Logic codes in onLogicCallback pick which adapter
 * list to fill or which empty, error or footer state to show.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.myhome.adapter.AlbumListAdapter2;
import com.dalvotix.client.myhome.loader.AlbumLoader;

import java.util.ArrayList;

/**
 * 专辑列表界面
 */
public class AlbumListActivity extends TDataListActivity {

    /**
     * Static, so every instance of this activity shares the one Handler that beginAction passes to
     * the adapter.
     */
    private static final Handler refreshHandler = new Handler();

    /**
     * True from start or refresh until the first on-sale page succeeds or fails. While true,
     * toGetDataList requests nothing, and cases 5 and 6 request on-sale page 1 instead.
     */
    private boolean isRefresh = true;
    /**
     * Tracks whether the last library request succeeded. Case 9 uses it to show the empty view
     * only when both the library and on-sale loads failed.
     */
    private boolean hasLoaded;


    /**
     * creatLogic and provideListLogic each call reloadAfterLogin, and each call creates a separate
     * AlbumLoader.
     */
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
        // The adapter wraps items, the same list that case 8 clears and appends to.
        return checkLogin();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();

    }

    @Override
    protected void initViews() {
        super.initViews();
        AlbumEvents.reportWholeAlbumList();
        refreshLayout.setCanOverTop(false);
        backButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("数字专辑");
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_album_list;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }


    protected AlbumLoader reloadAfterLogin() {
        return new AlbumLoader(TAG, this);
    }


    @Override
    protected void beginAction() {
        // The casts below assume logic is an AlbumLoader and adapter is an AlbumListAdapter2, as
        // created by the factory methods in this class.
        super.beginAction();
        ((AlbumLoader) logic).loadAlbumBanners();
        ((AlbumLoader) logic).loadAlbumLibrary(1);
        ((AlbumListAdapter2) adapter).setHandler2(refreshHandler);
        ((AlbumListAdapter2) adapter).setRetryListener(albumListener);
    }

    @Override
    public void onRefresh() {
        // Set before super.onRefresh, so any toGetDataList call made during the refresh leaves the
        // on-sale request to the library callback.
        isRefresh = true;
        super.onRefresh();
        ((AlbumLoader) logic).loadAlbumBanners();
        ((AlbumLoader) logic).loadAlbumLibrary(1);
    }

    @Override
    protected void toGetDataList() {

        // Pages are counted from 1 using integer division. Example: offset 25 and pageSize 10
        // request page 25 / 10 + 1 = 3.
        if (!isRefresh) {
            ((AlbumLoader) logic).loadOnSaleAlbums(offset / pageSize + 1);
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        super.onLogicCallback(result, code);
        switch (code) {
            // Banner success: the banner list is replaced and the whole adapter is redrawn.
            case 2:
                //优惠活动成功
                ((AlbumListAdapter2) adapter).setBannerList((ArrayList) result.getReturnObject());
                ((AlbumListAdapter2) adapter).notifyDataSetChanged();
                break;
            // Banner failure clears the banner list; the retry listener can request it again.
            case 3:
                ((AlbumListAdapter2) adapter).setBannerList(null);
                ((AlbumListAdapter2) adapter).notifyDataSetChanged();
                break;
            // Library success; the library result is handed to setSaleList.
            case 5:
                //普通专辑列表成功
                hasLoaded = true;
                if (isRefresh) {
                    //仅刷新的时候才去获取在售专辑
                    ((AlbumLoader) logic).loadOnSaleAlbums(1);
                }
                ((AlbumListAdapter2) adapter).setSaleList((ArrayList) result.getReturnObject());
                ((AlbumListAdapter2) adapter).notifyDataSetChanged();
                break;
            // Library failure still chains the on-sale request during a refresh, so the screen can
            // show on-sale albums without the library.
            case 6:
                hasLoaded = false;
                //普通专辑列表失败
                if (isRefresh) {
                    //仅刷新的时候才去获取在售专辑
                    ((AlbumLoader) logic).loadOnSaleAlbums(1);
                }
                ((AlbumListAdapter2) adapter).setSaleList((ArrayList) null);
                ((AlbumListAdapter2) adapter).notifyDataSetChanged();
                break;
            case 8:

                KGLog.d("KKKK", "offset :" + offset);

                // From here on, toGetDataList pages the on-sale list. Offset 0 means a first page,
                // which replaces items. Example: a first page of 10 leaves offset 10 and pageIndex
                // 1, and the next page adds 10 more, giving offset 20 and pageIndex 2.
                isRefresh = false;
                if (offset == 0) {
                    items.clear();
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                hideLoadingState();
                ArrayList dataList = (ArrayList) result.getReturnObject();
                items.addAll(dataList);
                KGLog.d("KKKK", "mDataList :" + items.size());
                offset += dataList.size();
                onDataChanged();
                ((AlbumListAdapter2) adapter).notifyDataSetChanged();
                updateLoadMoreState(dataList);

                // Runs after updateLoadMoreState, so stopLoadMore only turns a still-LOADING
                // footer back to NORMAL.
                resetRefreshState();
                stopLoadMore();
                // The refresh time is set only when a refresh header view exists.
                if (refreshLayout.getRefreshView() != null) {
                    refreshLayout.setRefreshTime(getDateFormat());
                }
                break;
            case 9:
                //在售专辑请求失败
                ToastUtils.show(this, result.getMessage());
                // Cleared on failure too, so a later scroll can retry on-sale paging through
                // toGetDataList.
                isRefresh = false;
                resetRefreshState();
                if (refreshLayout.getLoadMoreView() != null) {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                }
                if (!hasLoaded) {
                    showNoData();
                }
                break;
            // Cases 10, 11 and 13 share one rule: with nothing shown, a full-screen state appears;
            // otherwise a toast is shown and the footer is set to LOAD_FAIL so the loaded rows
            // stay visible.
            case 10:
                //列表获取失败
                if (getItemTotal() == 0) {
                    showErrorMessage(result.getMessage());
                } else {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                }
                break;
            case 11:
                //网络超时,断网
                if (getItemTotal() == 0) {
                    showNetworkBusy();
                } else {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                }
                break;
            case 12:
                // 没有更多
                handleNoMore();
                break;
            case 13:
                // 服务器错误
                if (getItemTotal() == 0) {
                   showErrorMessage(result.getMessage());
                } else {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends the footer's loading state; a NO_MORE or NORMAL state set by updateLoadMoreState stays.
     */
    private void stopLoadMore() {
        if (refreshLayout.getLoadMoreView() != null
                && refreshLayout.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    @Override
    protected void handleNoMore() {
        // Shows the empty view only when both adapter counts are zero; otherwise only the footer
        // shows NO_MORE.
        if (getItemTotal() == 0) {
            showNoData();
        } else {
            if (refreshLayout.getLoadMoreView() != null) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    /**
     * Sums the adapter's album count and item count, so the result is zero only when both are
     * zero.
     */
    private int getItemTotal() {
        return ((AlbumListAdapter2) adapter).getAlbumCount()
                + ((AlbumListAdapter2) adapter).getItemCount();
    }


    protected AlbumListAdapter2 checkLogin() {
        return new AlbumListAdapter2(items);
    }

    @Override
    protected String getNoDataText() {
        return  "我们正在积极寻找合作资源中,客官请稍候";
    }


    /**
     * Retrying requests the banners again and resets the adapter's banner state; the result comes
     * back as case 2 or 3.
     */
    AlbumListAdapter2.OnRetryListener albumListener = new AlbumListAdapter2.OnRetryListener() {

        @Override
        public void onRetry() {
            //重新请求优惠专辑
            ((AlbumLoader) logic).loadAlbumBanners();
            ((AlbumListAdapter2) adapter).resetBannerState();
        }
    };

    @Override
    protected void showNoData() {
        super.showNoData();
        Drawable d = ResourcesCompat.getDrawable(getResources(),
                R.drawable.album_personal_seekpic, null);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
        // intrinsic size first, or the image would not appear.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        noDataView.setCompoundDrawables(null, d, null, null);
    }
}
