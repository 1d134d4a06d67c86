/*
 * Abstract base for a paged list screen in an activity, built on a pull-to-refresh RecyclerView
 * with a load-more footer. The base framework calls the overridden hooks (creatLogic, initClass,
 * findViews, initViews, addListeners, setAdapter, beginAction) to build the screen, and
 * beginAction starts the first load either directly or through a login gate. Refresh and load-more
 * check the network, adjust offset and pageIndex, and call the subclass's toGetDataList. Results
 * return through onLogicCallback keyed by an integer type. Success appends rows via appendData,
 * which caps the list at maxCount and advances offset; failure shows a full-screen error page when
 * the list is empty, or a toast and a failed footer otherwise.
 */
package com.jalratia.wsing.template.list;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.RegActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ViewFlipperImpl;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;

import java.util.ArrayList;

public abstract class TDataListActivity<L2 extends ListLogic, D, A extends RecyclerView.Adapter> extends
        SingBaseCompatActivity {

    protected PullRefreshLoadRecyclerViewFor5sing refreshLayout;
    protected ArrayList<D> items;
    protected L2 logic;
    protected A adapter;

    /**
     * Rows appended since the last reset; onLogicCallback treats zero as a fresh load and clears
     * items before appending.
     */
    protected int offset;
    /**
     * Pages received since a reset: set to 1 on a fresh load, incremented on each later page, and
     * multiplied by pageSize to work out hasMore.
     */
    protected int pageIndex;
    protected int pageSize = 10;
    protected int maxCount = Integer.MAX_VALUE;
    /**
     * True while pageSize * pageIndex is below the total count of the last 32500 result; a total
     * of zero forces false.
     */
    protected boolean hasMore;
    protected RelativeLayout loadingView;
    protected ViewFlipperImpl viewFlipper;
    protected TextView netErrorText;
    protected TextView netErrorTip;
    protected ViewGroup netErrorLayout;
    protected RelativeLayout noWifiView;
    protected RelativeLayout noLoginView;
    protected TextView noDataView;
    protected Button loginButton;
    protected Button regButton;

    /**
     * 初始化逻辑
     */
    @Override
    protected BaseLogic creatLogic() {
        // creatLogic and initClass both take the logic from provideListLogic.
        return provideListLogic();
    }

    @Override
    protected void initClass() {
        logic = provideListLogic();
        items = new ArrayList<D>();
    }

    @Override
    protected void findViews() {
        refreshLayout = (PullRefreshLoadRecyclerViewFor5sing) findViewById(R.id.ptr_recycle_parent);
        loadingView = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataView = (TextView) findViewById(R.id.no_data_tv);

        viewFlipper = (ViewFlipperImpl) findViewById(R.id.data_error);
        netErrorText = (TextView) findViewById(R.id.net_error_tv);
        netErrorTip = (TextView) findViewById(R.id.net_error_tv2);

        netErrorLayout = (ViewGroup) findViewById(R.id.net_error);
        noWifiView = (RelativeLayout) findViewById(R.id.no_wifi);
        noLoginView = (RelativeLayout) findViewById(R.id.no_login_view);
        loginButton = (Button) findViewById(R.id.btu_login);
        regButton = (Button) findViewById(R.id.btu_res);
    }

    @Override
    protected void initViews() {
        // The layout manager comes from provideLayoutManager, whose base version returns null.
        refreshLayout.getRecyclerView().setLayoutManager(createLayoutManager());
        refreshLayout.setNoMoreHideWhenNoMoreData(true);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return provideLayoutManager();
    }

    /**
     * The layout manager under the name most list screens give it.
     */
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return null;
    }

    public void onRefresh() {
        // Saved so the previous page position can be restored if the refresh cannot run.
        int lastPageIndex = pageIndex;
        offset = 0;
        pageIndex = 0;
        if (ToolUtils.checkNetwork(this) == false) {
            // Offline with an empty list: the no-network page shows and offset and pageIndex stay
            // at zero.
            if (isListEmpty()) {
                showNetError();
            } else {
                // Offline with items still shown: offset goes back to the item count and pageIndex
                // to its previous value so a later result appends instead of wiping the visible list.
                offset = items.size();
                pageIndex = lastPageIndex;
                refreshLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
                showToast(R.string.err_no_net);
            }
        } else {
            toGetDataList();
        }
    }

    public void onLoadMore() {
        // Unlike onRefresh, offset and pageIndex are not touched, so the next attempt keeps the
        // current position.
        if (ToolUtils.checkNetwork(TDataListActivity.this) == false) {
            if (isListEmpty()) {
                showNetError();
            } else {
                showToast(R.string.err_no_net);
                if (refreshLayout.getLoadMoreView() != null) {
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                }
            }
        } else {
            KGLog.e("进入后会自动进行一次loadmoretoGetDataList");
            toGetDataList();
        }
    }

    protected abstract void toGetDataList();

    protected boolean isListEmpty() {
        // Emptiness is judged from items alone, not from the adapter's count.
        return items.size() == 0;
    }

    /** Whether a pull refreshes the list; pages without pull-to-refresh return false. */
    protected boolean isRefreshEnabled() {
        return true;
    }

    /** Whether reaching the end loads the next page; pages without paging return false. */
    protected boolean enableLoadMore() {
        return true;
    }

    @Override
    protected void addListeners() {
        refreshLayout.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing reclyclerView, RefreshView refreshView) {
                // Both the view's own canRefresh and the subclass switch must allow the refresh.
                if (!refreshLayout.canRefresh() || !isRefreshEnabled()) {
                    return;
                }
                TDataListActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing reclyclerView, LoadMoreView loadMoreView) {
                // a list without paging still loads its first page (startLoading sets the footer loading)
                if (!enableLoadMore() && !isListEmpty()) {
                    return;
                }
                TDataListActivity.this.onLoadMore();
            }
        });

        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.checkNetwork(TDataListActivity.this) == false) {
                    Toast.makeText(TDataListActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                } else {
                    // Each of the three error panels retries the same way: it is disabled before
                    // startLoading so repeated taps do nothing, and enabled again by
                    // showErrorMessage, showNetError or showNetworkBusy when its page is shown.
                    netErrorLayout.setEnabled(false);
                    startLoading();
                }
            }
        });

        noWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.checkNetwork(TDataListActivity.this) == false) {
                    Toast.makeText(TDataListActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                } else {
                    noWifiView.setEnabled(false);
                    startLoading();
                }
            }
        });

        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.checkNetwork(TDataListActivity.this) == false) {
                    Toast.makeText(TDataListActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                } else {
                    noDataView.setEnabled(false);
                    startLoading();
                }
            }
        });

        // The login and register buttons may be absent from the layout, hence the null checks.
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(TDataListActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (regButton != null) {
            regButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(TDataListActivity.this, RegActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    protected abstract A createAdapter();

    @Override
    protected void setAdapter() {
        // adapter must be set here before onResume or any play-state callback, since those call
        // notifyDataSetChanged on it with no null check.
        adapter = createAdapter();
        refreshLayout.getRecyclerView().setAdapter(adapter);

    }

    @Override
    protected void beginAction() {
        // Login-only pages go through reloadAfterLogin, which loads only for a logged-in user and
        // otherwise shows the login panel.
        if (! requiresLogin()) {
            startLoading();
        } else {
            reloadAfterLogin();
        }
    }

    /** Whether the page needs a logged-in user; most pages do not. */
    protected boolean requiresLogin() {
        return false;
    }


    protected String getNoDataText() {
        return "暂无数据";
    }


    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row each time the activity resumes.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLogicCallback(LogicResult result, int type) {
        // 32500 and 32505 carry list data, the other codes report failed, empty or finished loads
        switch (type) {
            case 32500:
                resetRefreshState();
                // offset is zero after a refresh or a logout reset, so this result replaces the
                // list and page counting restarts at 1; otherwise it counts as one more page.
                if (offset == 0) {
                    items.clear();
                    pageIndex = 1;
                } else {
                    pageIndex++;
                }
                //请求数据成功进行界面操作
                hideLoadingState();
                //manager data
                ArrayList<D> resultData = (ArrayList<D>) result.getReturnObject();
                // Example: pageSize 10, pageIndex 3, count 45 gives 30 < 45, so hasMore is true;
                // count 30 gives false; count 0 always gives false.
                hasMore = result.getCount() == 0 ? false : pageSize * pageIndex < result.getCount();
                // Order matters: hasMore is computed first because updateLoadMoreState reads it,
                // and songs are tagged before appendData adds them to items.
                setPlayPages(resultData);
                appendData(resultData);
                updateLoadMoreState(resultData);
                getLastTime();
                saveLastTime();
                if (refreshLayout.getRefreshView() != null) {
                    refreshLayout.setRefreshTime(getDateFormat());
                }
                break;
            case 32501:
                resetRefreshState();
                if (isListEmpty()) {
                    showErrorMessage(result.getMessage());
                    // The 32501 and 32504 cases differ only in this tip: visible here, invisible
                    // for 32504.
                    netErrorTip.setVisibility(View.VISIBLE);
                } else {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                }
                break;
            case 32504:
                resetRefreshState();
                if (isListEmpty()) {
                    showErrorMessage(result.getMessage());
                    netErrorTip.setVisibility(View.INVISIBLE);
                } else {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                }
                break;
            case 32502:
                resetRefreshState();
                if (isListEmpty()) {
                    // An empty list gets the busy page on noDataView, which can be tapped to
                    // retry; otherwise rows stay and only the footer marks the failure.
                    showNetworkBusy();
                } else {
                    showToast(result.getMessage());
                    if (refreshLayout.getLoadMoreView() != null) {
                        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
                    }
                }
                break;
            case 32503:
                resetRefreshState();
                // handleNoMore tells an empty list, which gets the no-data page, from a finished
                // one, whose footer shows no more.
                handleNoMore();
                break;
            case 32505:
                resetRefreshState();
                // Unlike 32500, this path never clears items or changes pageIndex or hasMore; an
                // empty batch leaves everything except the refresh header as it was.
                resultData = (ArrayList<D>) result.getReturnObject();
                if (resultData.size() > 0) {
                    hideLoadingState();
                    appendData(resultData);
                    adapter.notifyDataSetChanged();
                    if (refreshLayout.getLoadMoreView() != null) {
                        // A short batch is taken as the last one: 7 rows with pageSize 10 set the
                        // footer to no more, 10 rows leave it normal.
                        if (resultData.size() < pageSize) {
                            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                        } else {
                            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
                        }
                    }
                    getLastTime();
                    saveLastTime();
                }
                break;
        }
    }

    protected void appendData(ArrayList<D> data) {
        // Items past maxCount are dropped, so the list never grows beyond it.
        if (items.size() + data.size() > maxCount) {
            // Example: maxCount 25, 20 items held, 10 arriving: only the first 5 are kept.
            // Math.max keeps the sublist end from going negative when items already exceed
            // maxCount, giving an empty batch.
            data = new ArrayList<D>(data.subList(0, Math.max(0, maxCount - items.size())));
        }
        items.addAll(data);
        // offset grows by the rows kept, not by the rows received, so after a fresh load it equals
        // items.size().
        offset += data.size();
        // The subclass hook runs before the adapter is notified.
        onDataChanged();
        adapter.notifyDataSetChanged();
    }

    protected void onDataChanged() {

    }

    protected void resetRefreshState() {
        if (refreshLayout.getRefreshView() != null) {
            refreshLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
        }
    }

    protected void setPlayPages(ArrayList<D> data) {
        if (data != null && data.size() > 0) {
            // Only the first element's type decides whether the list is walked; a list whose first
            // row is not a Song is left untouched.
            if (data.get(0) instanceof Song) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof Song) {
                        ((Song) data.get(i)).setPlayPage(buildPrePath());
                    }
                }
            }
        }
    }

    protected void handleNoMore() {
        if (isListEmpty()) {
            showNoData();
        } else {
            if (refreshLayout.getLoadMoreView() != null) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }

    protected void updateLoadMoreState(ArrayList<D> data) {
        if (refreshLayout.getLoadMoreView() != null) {
            // No more is shown only for a short page that is empty or last by count. Example with
            // pageSize 10: 6 rows with hasMore true stay normal, 6 rows with hasMore false show no
            // more, and a full 10 rows always stay normal.
            if (data.size() < pageSize && (data.isEmpty() || !hasMore)) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
    }

    @Override
    public void OnLoginSuccess() {
        reloadAfterLogin();
    }

    @Override
    public void OnLogoutSuccess() {
        reloadAfterLogin();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The most items the list keeps; unlimited unless set. */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Only hides the loading view and puts the footer in its loading state; it does not call
     * toGetDataList itself.
     */
    protected void startLoading() {
        loadingView.setVisibility(View.GONE);
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
        }
    }

    /**
     * The full-screen pages all start with showLoadingState, then pick a child of viewFlipper:
     * showNoData and showNetworkBusy use 0 with noDataView, showErrorMessage uses 1 with
     * netErrorText, and showNetError uses 2 with noWifiView.
     */
    protected void showErrorMessage(String message) {
        showLoadingState();
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setText(message);
        netErrorLayout.setEnabled(true);
        viewFlipper.setDisplayedChild(1);
    }

    protected void showNetError() {
        showLoadingState();
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        netErrorText.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(2);
        noWifiView.setEnabled(true);
    }

    protected void showNetworkBusy() {
        showLoadingState();
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.LOAD_FAIL);
        }
        // Clears the empty-state image that showNoData may have set on the same view.
        noDataView.setCompoundDrawables(null, null, null, null);
        noDataView.setText("网络堵车了\n点击屏幕再试试");
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setEnabled(true);
        viewFlipper.setDisplayedChild(0);
    }

    protected void showNoData() {
        showLoadingState();
        if (refreshLayout.getLoadMoreView() != null) {
            refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
        // Bounds are set by hand because setCompoundDrawables draws nothing for a drawable whose
        // bounds are unset.
        Drawable nullImg = SkinManager.getInstance().getDrawable(R.drawable.schoolreport_empty_pic);
        nullImg.setBounds(0, 0, nullImg.getMinimumWidth(), nullImg.getMinimumHeight());
        noDataView.setCompoundDrawables(null, nullImg, null, null);
        noDataView.setText(getNoDataText());
        noDataView.setVisibility(View.VISIBLE);
        // Disabled so a tap on the empty page does not retry; showNetworkBusy enables the same
        // view again.
        noDataView.setEnabled(false);
        viewFlipper.setDisplayedChild(0);
    }

    protected void showLoadingState() {
        // Locks scrolling and resets the header; hideLoadingState undoes the lock and hides the
        // overlay.
        refreshLayout.setScrollEnabled(false);
        resetRefreshState();
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingState() {
        refreshLayout.setScrollEnabled(true);
        loadingView.setVisibility(View.GONE);
    }

    private void reloadAfterLogin() {
        // For login-only pages, a logged-in user gets the loading footer; otherwise offset,
        // pageIndex and rows are reset so the next success replaces the list.
        if (! requiresLogin()) {
            return;
        }
        if (checkLogin()) {
            startLoading();
        } else {
            offset = 0;
            pageIndex = 0;
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private boolean checkLogin() {
        // Shows or hides the login panel as a side effect, then returns the login flag read from
        // the application.
        if (! MyApplication.getMyApplication().isLogin) {
            noLoginView.setVisibility(View.VISIBLE);
        } else {
            noLoginView.setVisibility(View.GONE);
        }
        return MyApplication.getMyApplication().isLogin;
    }

    /** The list logic; subclasses give it here or in {@link #createListLogic()}. */
    protected L2 provideListLogic() {
        return createListLogic();
    }

    /**
     * The base version returns null, so logic stays null unless a subclass overrides this or
     * provideListLogic.
     */
    protected L2 createListLogic() {
        return null;
    }

    /**
     * Each play-state callback redraws every row after the superclass handles the event.
     */
    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayOnResume() {
        super.OnPlayOnResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateInit() {
        super.OnPlayStateInit();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnPlayStateOnBuff() {
        super.OnPlayStateOnBuff();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshLayout != null && refreshLayout.getRecyclerView() != null
                && refreshLayout.getRecyclerView().getRecycledViewPool() != null) {
            refreshLayout.getRecyclerView().getRecycledViewPool();
        }
    }
}
