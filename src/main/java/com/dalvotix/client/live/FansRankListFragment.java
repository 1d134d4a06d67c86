/*
 * Shows a list of AudienceInfo entries loaded by an AudienceFetcher, and shows an error page in a
 * ViewFlipper when a load fails before anything has been loaded. onCreateView binds the views,
 * wires three retry panels and configures the list, ending with startRefresh. onRefresh and
 * AudienceEvent reach loadData, which creates the fetcher once, passing it uiHandler, and requests
 * data only when the network is up. handleUiMessage switches on msg.what. One case replaces
 * dataList and the adapter contents. The other cases stop the list animations and then show an
 * error page, log, or toast, depending on whether data is already shown. onStop cancels the
 * fetcher if one exists.
 */
package com.dalvotix.client.live;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.playstate.PlayStateManager;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.live.base.SingBaseWorkerTabFragment;
import com.dalvotix.client.live.event.AudienceEvent;
import com.dalvotix.client.live.helper.AudienceFetcher;
import com.dalvotix.client.live.entity.AudienceInfo;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;
import com.zaltatro.framework.component.widget.XListViewListener;

import java.util.ArrayList;

public class FansRankListFragment extends SingBaseWorkerTabFragment implements PlayStateManager.PlayStateListener, XListViewListener {
    /**
     * Contents are replaced, not appended, on each successful load; whether it is empty decides if
     * a later failure shows an error page or only logs.
     */
    private ArrayList<AudienceInfo> dataList = new ArrayList<>();
    private ViewFlipper errorFlipper;
    private ViewFlipper emptyFlipper;
    private XXListView listView;
    private View rootView;
    private AudienceAdapter adapter;
    private LinearLayout noDataLayout;
    private LinearLayout netErrorLayout;
    private RelativeLayout noWifiLayout;

    /**
     * 观众列表数据加载
     */
    private AudienceFetcher fetcher;

    /**
     * 初始化列表
     */
    private void initListView() {
        /*
         * 隐藏空数据UI
		 */
        emptyFlipper.setVisibility(View.GONE);
        // Pull-down refresh is turned off, while pull-up loading is on with an auto-loading
        // footer.
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setFooterEmpty(false);
        listView.setFooterAutoLoad(true);
        listView.setPullRefreshEnable(false);
        // 设置listview下拉刷新提示语
        listView.getXListViewHeader().setHintNormal(
                getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(
                getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(
                getString(R.string.xlistview_header_hint_loading));
        // 显示正在刷新
        listView.startRefresh();
    }

    private void loadData() {

        // Created lazily on the first load and reused afterwards; until then onStop has nothing to
        // cancel.
        if (fetcher == null) {
            fetcher = new AudienceFetcher(mActivity, uiHandler);
        }
        //网络判断
        if (NetWorkUtil.isNetworkAvailable(mActivity)) {
            fetcher.requestData(mActivity);
        } else {
            // Without a network connection this branch only shows a toast; no request is made and
            // no message reaches handleUiMessage from here.
            ToolUtils.showToast(mActivity, "无网络连接");
        }
    }

    private void bindEmptyViews(View view) {
         /*
         * no_data ,无数据UI
		 */
        noDataLayout = (LinearLayout) view.findViewById(R.id.no_data);
        // All three retry panels run the same steps: with a network connection they hide the error
        // flipper, re-enable pull-up loading, reset the footer and restart the refresh animation;
        // without one they show a toast.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    // 隐藏空数据UI
                    errorFlipper.setVisibility(View.GONE);
                    // 允许上拉加载
                    listView.setPullLoadEnable(true);
                    // 提示语
                    listView.resetFooter();
                    // 显示正在刷新UI
                    listView.startRefresh();
                } else {
                    ToolUtils.showToast(getActivity(),
                            getResources().getString(
                                    R.string.http_net_unavailable));
                }
            }
        });
		/* net_error ,无网UI*/
        netErrorLayout = (LinearLayout) view.findViewById(R.id.net_error);
        netErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    // 隐藏空数据UI
                    errorFlipper.setVisibility(View.GONE);
                    // 允许上拉加载
                    listView.setPullLoadEnable(true);
                    //提示语
                    listView.resetFooter();
                    // 显示正在刷新UI
                    listView.startRefresh();
                } else {
                    ToolUtils.showToast(getActivity(),
                            getResources().getString(
                                    R.string.http_net_unavailable));

                }
            }
        });

        /*
         * no_wifi ,无wifi网络
		 */
        noWifiLayout = (RelativeLayout) view.findViewById(R.id.no_wifi);
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    // 隐藏空数据UI
                    errorFlipper.setVisibility(View.GONE);
                    listView.setPullLoadEnable(true);
                    // 提示语
                    listView.resetFooter();
                    // 显示正在刷新UI
                    listView.startRefresh();
                } else {
                    ToolUtils.showToast(getActivity(),
                            getResources().getString(
                                    R.string.http_net_unavailable));

                }
            }
        });
    }


    private void initViews(View view) {
        listView = (XXListView) view.findViewById(R.id.xxListView);
        adapter = new AudienceAdapter(mActivity);
        listView.setAdapter(adapter);
        // Starts hidden; handleUiMessage makes it visible only when a load fails while dataList is
        // still empty.
        errorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
        errorFlipper.setVisibility(View.GONE);
        emptyFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            // This case expects msg.obj to be an ArrayList of AudienceInfo; a null obj makes
            // addAll throw after dataList has already been cleared.
            case 131073:            //获取数据成功
                if (dataList == null) {
                    dataList = new ArrayList<AudienceInfo>();
                }
                ArrayList<AudienceInfo> list = (ArrayList<AudienceInfo>) msg.obj;
                //1.清空以前的数据
                dataList.clear();
                //2.把新的数据添加到列表中
                dataList.addAll(list);
                // Clearing and refilling keeps the same dataList object, which is the list handed
                // to the adapter.
                adapter.setData(dataList);
                adapter.notifyDataSetChanged();
                // 停止刷新动画
                listView.stopRefresh();
                // 停止加载动画
                listView.stopLoadMore();
                // 加载状态：点击查看更多
                listView.getXListViewFooter().setState(0);
                // After a successful load, pull-up loading is switched off and the footer hidden,
                // so a single response is treated as the whole list; the retry panels and
                // AudienceEvent switch pull-up loading back on.
                listView.setPullLoadEnable(false);
                // 隐藏底部加载
                listView.hideLoadMore();
                // 显示时间。
                listView.setRefreshTime(getLastUpdateText());
                errorFlipper.setVisibility(View.GONE);
                break;
            // Every failure case stops both animations first. The error page appears only if
            // nothing is loaded yet; for example, with five rows already shown, a failure only
            // writes a log line and the old rows stay visible.
            case 196609:            //未知错误
                //刷新动画停止
                listView.stopRefresh();
                listView.stopLoadMore();
                //数据集合为空
                if (dataList == null || dataList.size() == 0) {
                    errorFlipper.setVisibility(View.VISIBLE);
                    //显示错误界面。
                    errorFlipper.setDisplayedChild(0);
                } else {
                    Logger.debug(getClass().getName(),
                            getString(R.string.other_net_err));
                }
                break;
            // Also posted by onRefresh and onEventMainThread when their own network check fails;
            // unlike the other failure cases that show the flipper, it selects child 2 rather than
            // child 0.
            case 196610:        //网络不可用
                //刷新动画停止
                listView.stopRefresh();
                listView.stopLoadMore();
                //数据集合为空
                if (dataList == null || dataList.size() == 0) {
                    errorFlipper.setVisibility(View.VISIBLE);
                    //显示错误界面。
                    errorFlipper
                            .setDisplayedChild(2);
                } else {
                    Logger.debug(getClass().getName(),
                            getString(R.string.http_net_unavailable));
                }
                break;
            // Unlike the other failure cases, this one never shows the error page; it always
            // disables pull-up loading and shows a toast, whatever dataList holds.
            case 196612:        //本场未开始
                //刷新动画停止
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setPullLoadEnable(false);
                ToolUtils.showToast(mActivity,"本场还未开始呢");
                break;
            case 196611:    //服务器异常
                //刷新动画停止
                listView.stopRefresh();
                listView.stopLoadMore();
                //数据集合为空
                if (dataList == null || dataList.size() == 0) {
                    errorFlipper.setVisibility(View.VISIBLE);
                    //显示错误界面。
                    errorFlipper.setDisplayedChild(0);
                } else {
                    Logger.debug(getClass().getName(),
                            getString(R.string.server_err));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audience_list, null);
        initViews(rootView);
        bindEmptyViews(rootView);
        initListView();
        return rootView;
    }


    /**
     * If the error page is showing, the event only hides it and puts the list back into a
     * refreshing state; otherwise it calls loadData at once.
     */
    public void onEventMainThread(AudienceEvent event) {

        //网络是否可用
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            //隐藏空数据UI
            if (errorFlipper.getVisibility() == View.VISIBLE) {
                errorFlipper.setVisibility(View.GONE);
                //允许上拉加载
                listView.setPullLoadEnable(true);
                // 显示正在刷新UI
                listView.startRefresh();
            } else {
                // 获取数据
                loadData();
            }
        } else {
            // Sent through the handler, so the no-network handling runs later from the handler's
            // queue rather than inside this call.
            uiHandler.sendEmptyMessage(196610);
        }
    }

    @Override
    public void onStop() {
        // The fetcher is cancelled but kept, so a later loadData reuses the same instance instead
        // of creating a new one.
        super.onStop();
        //终止数据加载
        if (fetcher != null) {
            fetcher.cancel();
        }
    }

    public void onLoadFinished() {
    }

    @Override
    public void onRefresh() {
        //网络是否可用。
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            //请求数据。
            loadData();
        } else {
            uiHandler.sendEmptyMessage(196610);
        }
    }

    @Override
    public void onLoadMore() {
    }
}
