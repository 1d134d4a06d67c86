/*
 * Lists a visited user's song lists page by page. Loads go through
 * VisitorPresenter.loadDjSongLists, using the user id taken from the "User" argument. The list's
 * load-more footer calls onLoadMore, and results return in onLogicCallback: 10048 carries a page,
 * and 10049-10052 are error or empty cases. An empty/error flipper is added as a non-selectable
 * list header, and status tips are shown or hidden inside it. pageIndex advances only on a
 * successful page, so a failed request is retried with the same page.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.widget.NoHeaderListView;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.NoDataViewUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXNoHeaderListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import midevik.PullToZoomHelper;

public class MySongListVisitorFragment extends SingBaseSupportFragment implements AdapterView.OnItemClickListener, NoHeaderListView.IXListViewListener, NoDataViewUtils.RequestDataCallBack {

    private MySongListAdapter adapter;
    /**
     * A returned page shorter than this is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * 1-based page number sent with each request; incremented only when a page arrives.
     */
    private int pageIndex = 1;
    private int userId;
    private String tag = this.getClass().getSimpleName();
    private XXNoHeaderListView listView;

    private ViewFlipper emptyFlipper;
    private NoDataViewUtils noDataUtils;
    private PullToZoomHelper pullToZoomHelper;

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        return newLogic();
    }

    protected VisitorPresenter newLogic() {
        return new VisitorPresenter(tag, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.worksong_visitor_fragment, null);
    }

    @Override
    public void onListViewReady(ListView listView) {
        pullToZoomHelper = new PullToZoomHelper(listView, false);
        pullToZoomHelper.setZoomEnabled(false);
        pullToZoomHelper.setup();
    }

    @Override
    protected void onPostCreateHook() {

    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // The arguments must carry a serialized User under the "User" key; only its id is kept.
        userId = ((User) bundle.getSerializable("User")).getId();
    }

    @Override
    protected void initState2() {
        adapter = new MySongListAdapter(getActivity());
    }

    @Override
    protected void initViews(View view) {
        listView = (XXNoHeaderListView) view.findViewById(R.id.xlv);
        // The flipper is added as a header rather than an empty view, so it counts in
        // getHeaderViewsCount and shifts item positions by one.
        emptyFlipper = (ViewFlipper) View.inflate(getActivity(), R.layout.no_data_view_homepage, null);
        noDataUtils = new NoDataViewUtils(emptyFlipper, this);

        listView.addHeaderView(emptyFlipper, null, false);
        hideNoDataTips();
        listView.setAdapter(adapter);
    }

    /**
     * 10049 shows the server-error tip, 10050 and 10051 show the network-error tip, and 10052
     * shows the no-song-list text. Any other code only reveals the tip area, and nothing happens
     * before initViews has created the flipper.
     */
    private void showErrorState(int status) {
        if (emptyFlipper != null) {
            noDataUtils.showHeadTips();
            switch (status) {
                case 10049:
                    noDataUtils.showServerError(null);
                    break;
                case 10050:
                    noDataUtils.showNetError(null);
                    break;
                case 10051:
                    noDataUtils.showNetError(null);
                    break;
                case 10052:
                    noDataUtils.showNoData(null, "这家伙很懒，还没有制作歌单哦");
                    break;
                default:
                    break;
            }
        }

    }

    private void hideNoDataTips() {
        if (emptyFlipper != null) {
            noDataUtils.hideHeadTips();
        }
    }

    @Override
    protected void initListeners() {
        // Sets up pull-to-zoom and the footer texts, then starts the first load.
        onListViewReady(listView);
        listView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        listView.setFooterAutoLoad(true);
        listView.setPullLoadEnable(true);
        listView.showLoadMore();
        requestData();
    }

    @Override
    protected void initAdapter() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        requestData();
    }


    /**
     * true only stops the footer's loading state, so more pages can still load; false marks the
     * footer empty and turns pull-loading off.
     */
    public void updateLoadState(boolean flag) {
        listView.requestLayout();
        if (!flag) {
            listView.setFooterEmpty(flag);
            listView.setPullLoadEnable(flag);
        } else {
            listView.stopLoadMore();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int returnCode) {
        switch (returnCode) {
            case 10048:
                // With pageSize 20, a page of 20 keeps loading enabled, while a page of 7 ends
                // paging.
                pageIndex++;
                ArrayList<DJSongList> list = (ArrayList<DJSongList>) result.getReturnObject();
                adapter.addItems(list);
                hideNoDataTips();
                if (list.size() < pageSize) {
                    updateLoadState(false);
                } else {
                    updateLoadState(true);
                }
                break;
            case 10049:
                // Every error code turns further loading off. The error goes into the header when
                // the list is empty; otherwise it is shown as a toast.
                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    showErrorState(returnCode);
                } else {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                break;
            case 10050:
                updateLoadState(false);
                // With a network present, the server message is shown; without one, the
                // network-unavailable string is shown. An empty list shows the network-error tip
                // in both cases.
                if (ToolUtils.checkNetwork(getActivity())) {
                    if (adapter.getCount() <= 0) {
                        showErrorState(returnCode);
                    } else {
                        ToolUtils.showToast(getActivity(), result.getMessage());
                    }
                } else {
                    if (adapter.getCount() <= 0) {
                        showErrorState(returnCode);
                    } else {
                        ToolUtils.showToast(getActivity(), getResources().getString(R.string.http_net_unavailable));
                    }
                }
                break;
            case 10051:
                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    String message = result.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                    }
                    showErrorState(returnCode);
                } else {
                    ToolUtils.showToast(getActivity(), result.getMessage());
                }
                break;
            // No data with items already listed shows nothing, and only loading is stopped.
            case 10052:
                updateLoadState(false);
                if (adapter.getCount() <= 0) {
                    showErrorState(returnCode);
                }
                break;
        }
    }

    public void setHeaderTop(int top) {
        if (pullToZoomHelper != null) {
            pullToZoomHelper.setHeaderTop(top);
        }
    }

    public void setZoomEnabled(boolean canread) {
        if (pullToZoomHelper != null) {
            pullToZoomHelper.setZoomEnabled(canread);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }

    };

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        ((VisitorPresenter) logic).loadDjSongLists(userId, pageIndex, pageSize);
    }

    @Override
    public void onRefreshReady() {

    }

    /**
     * Hides the tips and turns pull-loading back on before asking the list to load, so it also
     * serves as the retry after an error.
     */
    @Override
    public void requestData() {
        hideNoDataTips();
        listView.showLoadMore();
        listView.setPullLoadEnable(true);
        listView.manualLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DjListDetailActivity2.class);
        // The header shifts positions: with one header, a tap at position 1 opens item 0.
        DJSongList djSongList = (DJSongList) adapter.getItems().get(position - listView.getHeaderViewsCount());
        Bundle bundle = new Bundle();
        bundle.putSerializable("djsonglist_bundle_data", djSongList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
        MobclickAgent.onEvent(getActivity(), "v4_5_0_self_songlist");
    }
}
