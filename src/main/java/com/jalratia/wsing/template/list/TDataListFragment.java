/*
 * Template fragment that shows a paged RecyclerView list filled by a ListLogic presenter, with
 * full-screen overlays for empty, error, slow-network and not-logged-in states. refresh and
 * loadMore check the network and then call the subclass's requestData, while loadData and
 * loadDataIfVisible only switch the screen into its loading or error state. Results come back
 * through onLogicCallback, keyed by tag. dataList, loadedCount, pageNo and hasMore are shared
 * state: loadedCount 0 means the next tag-32500 result clears the list and starts again at page 1,
 * and any other value makes it append. Subclasses supply the presenter, layout manager, adapter
 * and requestData, and the layout must hold the ids read in initViews.
 */
package com.jalratia.wsing.template.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.SkinManager;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

/**
 * 数据列表的Fragment 模板
 * @param <L2> Presenter类型
 * @param <D>  数据类型
 * @param <A>  adapter
 */
public abstract class TDataListFragment<L2 extends ListLogic, D, A extends RecyclerView.Adapter>
        extends SingBaseSupportFragment {
    protected RelativeLayout frontLayout;
    protected TextView noDataText;
    protected ViewFlipperImpl viewFlipper;
    protected TextView netErrorText;
    protected TextView netError2Text;
    protected ViewGroup netErrorLayout;
    protected RelativeLayout noWifiLayout;
    protected PullRefreshLoadRecyclerViewFor5sing recyclerLayout;
    protected RelativeLayout noLoginLayout;
    protected Button loginButton, registerButton;

    /**
     * 请求的数据
     */
    protected ArrayList<D> dataList;

    /**
     * Size of dataList after the last result was added. A value of 0 makes the next tag-32500
     * result clear the list, and it also lets setUserVisibleHint trigger a load.
     */
    protected int loadedCount;
    protected A adapter;
    /**
     * Used by the hasMore check and by updateLoadMoreState; change it through setPageSize before
     * any page arrives.
     */
    protected int pageSize = 10;
    /**
     * Pages counted so far. refresh sets it to 0, clearItems sets it to 1 for a fresh first page,
     * and each appended tag-32500 result adds 1.
     */
    protected int pageNo = 0;
    protected View rootView;

    /**
     * True while pageSize * pageNo is below the total count reported in the last tag-32500 result.
     */
    protected boolean hasMore;

    protected L2 presenter;

    /**
     * The base class gets its logic through createPresenter as well, so subclasses build the
     * presenter in that one method.
     */
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract L2 createPresenter();

    /**
     * rootView is inflated once and reused when the view is rebuilt. It is first detached from its
     * old parent, because Android refuses to add a view that already has a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId(), container, false);
        }
        ViewGroup mGroup = (ViewGroup) rootView.getParent();
        if (null != mGroup) {
            mGroup.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void handleArguments(Bundle b) {

    }

    protected int layoutId() {
        return getLayoutId();
    }

    @Override
    protected void initState2() {
        dataList = new ArrayList<>();
    }

    @Override
    protected void initViews(View v) {
        // Each id must exist in layoutId(). Only the login and register buttons are null-checked
        // later; the other views are used directly.
        recyclerLayout = (PullRefreshLoadRecyclerViewFor5sing) v.findViewById(R.id.ptr_recycle_parent);
        frontLayout = (RelativeLayout) v.findViewById(R.id.rl_find_front);
        noDataText = (TextView) v.findViewById(R.id.no_data_tv);
        viewFlipper = (ViewFlipperImpl) v.findViewById(R.id.data_error);
        netErrorText = (TextView) v.findViewById(R.id.net_error_tv);
        netError2Text = (TextView) v.findViewById(R.id.net_error_tv2);
        netErrorLayout = (ViewGroup) v.findViewById(R.id.net_error);
        noWifiLayout = (RelativeLayout) v.findViewById(R.id.no_wifi);
        noLoginLayout = (RelativeLayout) v.findViewById(R.id.no_login_view);
        loginButton = (Button) v.findViewById(R.id.btu_login);
        registerButton = (Button) v.findViewById(R.id.btu_res);
    }

    @Override
    protected void initListeners() {
        recyclerLayout.getRecyclerView().setLayoutManager(createLayoutManager());
        recyclerLayout.setNoMoreHideWhenNoMoreData(true);
    }

    /**
     * 创建layout manager
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /** Whether a pull refreshes the list; pages without pull-to-refresh return false. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected void initAdapter() {
        //刷新 || 加载更多
        recyclerLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecycler, RefreshView refreshView) {
                // The pull is ignored when the widget reports that it cannot refresh or when the
                // subclass turns refresh off.
                if(!recyclerLayout.canRefresh() || !isRefreshEnabled())return;
                refresh();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing pullRefreshLoadRecycler, LoadMoreView loadMoreView) {
                loadMore();
            }
        });

        // These three retry layouts all follow the same rule. When offline, they show a toast and
        // stay enabled. When online, they disable themselves against repeated taps until the
        // matching show method enables them again: showErrorText for this layout, showNetError for
        // noWifiLayout and showNetworkSlow for noDataText.
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.err_no_net),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                netErrorLayout.setEnabled(false);
                showLoading();
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.err_no_net),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                noWifiLayout.setEnabled(false);
                showLoading();
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.err_no_net),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                noDataText.setEnabled(false);
                showLoading();
            }
        });
        // The login and register buttons may be absent from a layout, so both are null-checked.
        if (loginButton != null)
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toLogin();
                }
            });
        if (registerButton != null)
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),
                            RegActivity.class);
                    getActivity().startActivity(intent);
                }
            });
    }

    /**
     * Offline with an empty list, this shows the full-screen network error. Offline with items on
     * screen, it shows a toast, marks the footer LOAD_FAIL and resets the header. Online, it
     * requests with loadedCount untouched, so a non-empty list has the result appended.
     */
    protected void loadMore() {
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (isListEmpty()) {
                showNetError();
            } else {
                showToastRes(R.string.err_no_net);
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
                if (recyclerLayout.getRefreshView() != null) {
                    recyclerLayout.getRefreshView().setState(
                            RefreshView.RefreshState.NORMAL);
                }
            }
            return;
        }
        requestData();
    }

    /**
     * 请求数据
     */
    protected abstract void requestData();

    protected boolean isListEmpty() {
        return this.dataList.size() == 0;
    }

    /**
     * 刷新操作
     */
    protected void refresh() {
        // loadedCount and pageNo are set to 0 before requestData so that the tag-32500 result
        // clears the old list and does not append to it.
        int lastPageNo = pageNo;
        loadedCount = 0;
        pageNo = 0;
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (isListEmpty()) {
                showNetError();
            } else {
                // Offline with data on screen, loadedCount is restored to the list size and pageNo
                // to its previous value. This keeps the visibility check from treating the screen
                // as not yet loaded, and the next page continues after the shown ones.
                loadedCount = dataList.size();
                pageNo = lastPageNo;
                showToastRes(R.string.err_no_net);
                recyclerLayout.getRefreshView().setState(
                        RefreshView.RefreshState.NORMAL);
            }
            return;
        }
        requestData();
    }

    @Override
    protected void onPostCreateHook() {
        adapter = createAdapter();
        recyclerLayout.getRecyclerView()
                .setAdapter(adapter);
    }

    protected abstract A createAdapter();


    /**
     * Only pages that need no login start here, and this step only shows the loading state or the
     * network error. Pages that need a login go through loadDataIfVisible.
     */
    @Override
    protected void loadData() {
        if (!requiresLogin()) {
            if (ToolUtils.checkNetwork(getActivity())) {
                showLoading();
            } else {
                showNetError();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isAdded()) {
            return;
        }
        if (isVisibleToUser && loadedCount == 0) {
            loadDataIfVisible();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        // Results are dropped while recyclerLayout is unbound, since every branch below touches
        // it.
        if (recyclerLayout == null) return;
        switch (tag) {
            // With loadedCount 0, clearItems empties the list and sets pageNo to 1; otherwise
            // pageNo goes up by one. For example, with pageSize 10, pageNo 1 and a count of 25, 10
            // < 25 gives hasMore true. Later, with pageNo 3, 30 < 25 gives false. A count of 0
            // always gives false.
            case 32500:
                resetRefreshState();
                if (loadedCount == 0) {
                    //清空数据列表
                    clearItems();
                } else {
                    pageNo++;
                }
                hideFrontLayout();
                ArrayList<D> list0 = ((ArrayList<D>) result
                        .getReturnObject());
                hasMore = result.getCount() == 0 ? false : pageSize * pageNo < result.getCount();
                markPlayPage(list0);
                addItems(list0);
                // loadedCount is set only after the items are added. A nonzero value keeps
                // setUserVisibleHint from reloading and makes the next result append.
                loadedCount = dataList.size();
                onDataChanged();
                adapter.notifyDataSetChanged();
                updateLoadMoreState(list0);
                getLastTime();
                saveLastTime();
                //设置刷新时间
                if(recyclerLayout.getRefreshView() != null){
                    recyclerLayout.setRefreshTime(getRefreshTimeText());
                }
                break;
            // With an empty list, the message fills the screen on flipper child 1 and the second
            // error text is shown. With items already on screen, only a toast appears and the
            // footer is marked LOAD_FAIL.
            case 32501:
                resetRefreshState();
                if (isListEmpty()) {
                    showErrorText(result.getMessage());
                    netError2Text.setVisibility(View.VISIBLE);
                } else {
                    showLoadError(result);
                }
                break;
            // This branch always appends and never clears the list or changes pageNo. An empty
            // list returns straight after the header reset and leaves the footer as it was.
            case 32505:
                resetRefreshState();
                ArrayList<D> list = ((ArrayList<D>) result
                        .getReturnObject());
                if (list.size() <= 0) {
                    return;
                }
                // 歌曲播放来源
                markPlayPage(list);
                hideFrontLayout();
                addItems(list);
                onDataChanged();
                loadedCount = dataList.size();
                adapter.notifyDataSetChanged();
                updateLoadMoreState(list);
                getLastTime();
                saveLastTime();
                break;

            // Handled like 32501, except that an empty list gets the slow-network screen and not
            // the message.
            case 32502:
                resetRefreshState();
                if (isListEmpty()) {
                    showNetworkSlow();
                } else {
                    showLoadError(result);
                }
                break;

            // showNoMore shows the empty screen when nothing is loaded; otherwise it marks the
            // footer NO_MORE.
            case 32503:
                resetRefreshState();
                showNoMore();
                break;
            // Same as 32501, except that the second error text is hidden, not shown.
            case 32504:
                resetRefreshState();
                if (isListEmpty()) {
                    showErrorText(result.getMessage());
                    netError2Text.setVisibility(View.INVISIBLE);
                } else {
                    showLoadError(result);
                }
                break;

        }
    }

    /**
     * Default merge step: appends the whole list in order.
     */
    protected void addItems(ArrayList<D> list0) {
        dataList.addAll(list0);
    }

    /**
     * 添加之前清空数据列表
     */
    protected void clearItems() {
        dataList.clear();
        pageNo = 1;
    }

    private void resetRefreshState() {
        if (recyclerLayout.getRefreshView() != null) {
            recyclerLayout.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        }
    }

    /**
     * 数据变化
     */
    protected void onDataChanged() {

    }

    /**
     * 歌曲播放来源
     */
    protected void markPlayPage(ArrayList<D> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        if (list.get(0) instanceof Song) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Song) {
                    ((Song) list.get(i)).setPlayPage(SourcePathHelper.getPrePath(this));
                }
            }
        }
    }

    /**
     * Error shown while items stay on screen: a toast with the result message, the footer set to
     * LOAD_FAIL and the header back to NORMAL.
     */
    protected void showLoadError(LogicResult result) {
        showToast(result.getMessage());
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
        if (recyclerLayout.getRefreshView() != null) {
            recyclerLayout.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        }
    }

    /**
     * 更新加载更多的状态
     */
    protected void updateLoadMoreState(ArrayList<D> list) {
        // The footer reads NO_MORE only when the page came back short and was either empty or had
        // no more to follow. For example, with pageSize 10, 7 items and hasMore false give
        // NO_MORE, while 7 items with hasMore true, or 10 items, give NORMAL.
        if(recyclerLayout.getLoadMoreView() != null) {
            if (list.size() < pageSize && (list.isEmpty() || hasMore == false)) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            } else {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
            }
        }
    }

    protected void showNoMore() {
        if (isListEmpty()) {
            showEmpty();
        } else {
            if(recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
            }
        }
    }

    @Override
    public void onLoginSuccess() {
        loadDataIfVisible();
    }

    @Override
    public void onLogoutSuccess() {
        loadDataIfVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released, and the recycled view pool is cleared so that it no longer
        // holds cached item views.
        if(presenter != null)presenter.onDestroy();
        if (recyclerLayout != null && recyclerLayout.getRecyclerView() != null && recyclerLayout.getRecyclerView().getRecycledViewPool() != null) {
            recyclerLayout.getRecyclerView().getRecycledViewPool().clear();
        }
    }


    /**
     * 设置每页大小
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Changes only the screen state: it hides the overlay and sets the footer to LOADING. It does
     * not call requestData itself.
     */
    protected void showLoading() {
        if (frontLayout != null) {
            frontLayout.setVisibility(View.GONE);
        }
        if (recyclerLayout != null) {
            if(recyclerLayout.getLoadMoreView() != null) {
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOADING);
            }
        }
    }

    protected void showErrorText(String str) {
        // showContent first brings up the overlay and sets the footer to NORMAL, and the footer is
        // then overridden with LOAD_FAIL. Flipper child 1 is the error page whose text is the
        // message.
        showContent();
        if(recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(
                    LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setText(str);
        netErrorLayout.setEnabled(true);
        viewFlipper.setDisplayedChild(1);
    }

    protected void showNetError() {
        // Flipper child 2 is the offline page. noWifiLayout is enabled again so that a tap can
        // retry.
        showContent();
        if(recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(
                LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    /**
     * 网络太慢
     */
    protected void showNetworkSlow() {
        showContent();
        if(recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(
                    LoadMoreView.LoadMoreState.LOAD_FAIL);
        }
        // noDataText is shared with showEmpty, so the empty-state picture it may have set is
        // removed first.
        noDataText.setCompoundDrawables(null, null, null,
                null);
        noDataText.setText("网络堵车了\n"
                + "点击屏幕再试试");
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        // Child 0 is the noDataText page, which this method and showEmpty share.
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Subclasses override this to change the empty-state message.
     */
    protected String getEmptyText() {
        return "木有数据哦。";
    }

    protected void showEmptyView() {
        showEmpty();
    }

    /**
     * 没有数据
     */
    protected void showEmpty() {
        showContent();
        if(recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
        // Bounds must be set by hand because setCompoundDrawables draws a drawable using its
        // current bounds, unlike the WithIntrinsicBounds variant.
        Drawable mDrawable = SkinManager.getInstance().getDrawable(
                R.drawable.schoolreport_empty_pic);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),
                mDrawable.getMinimumHeight());
        noDataText.setCompoundDrawables(null, mDrawable,
                null, null);
        noDataText.setText(getEmptyText());
        noDataText.setVisibility(View.VISIBLE);
        // Disabled so that tapping an empty list does not retry; the lazy-loading subclass turns
        // it back on.
        noDataText.setEnabled(false);
        viewFlipper.setDisplayedChild(0);
    }

    /**
     * frontLayout is the overlay that holds the error, empty and offline pages. Showing it also
     * resets the header and sets the footer to NORMAL.
     */
    protected void showContent() {
        resetRefreshState();
        if(recyclerLayout.getLoadMoreView() != null) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NORMAL);
        }
        frontLayout.setVisibility(View.VISIBLE);
    }

    protected void hideFrontLayout() {
        frontLayout.setVisibility(View.GONE);
    }

    /**
     * 数据是否绘制
     */
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * 加载数据
     */
    protected void loadDataIfVisible() {
        // Does nothing until requiresLogin returns true; loadData covers the case where it returns
        // false.
        if (!requiresLogin()) return;
        // The offline handling matches loadMore, except that the header is not reset here.
        if (!ToolUtils.checkNetwork(getActivity())) {
            if (isListEmpty()) {
                showNetError();
            } else {
                showToastRes(R.string.err_no_net);
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.LOAD_FAIL);
            }
            return;
        }
        // When logged in, this only switches to loading. When logged out, it resets the paging
        // counters and empties the list, so nothing stays visible under the no-login view.
        if (updateLoginState()) {
            showLoading();
        } else {
            pageNo = 0;
            loadedCount = 0;
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新登录状态
     */
    protected boolean updateLoginState() {
        // noLoginLayout is optional. The returned value is the application's login flag, read
        // again after the view is updated.
        if (noLoginLayout != null) {
            if (!MyApplication.getMyApplication().isLogin) {
                noLoginLayout.setVisibility(View.VISIBLE);
            } else {
                noLoginLayout.setVisibility(View.GONE);
            }
        }
        return MyApplication.getMyApplication().isLogin;
    }

    @Override
    public void onPlaybackError() {
        super.onPlaybackError();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSongOnPlaybackEnd() {
        super.updateSongOnPlaybackEnd();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSongOnPlaybackInit() {
        super.updateSongOnPlaybackInit();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaybackBuffering() {
        super.onPlaybackBuffering();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
