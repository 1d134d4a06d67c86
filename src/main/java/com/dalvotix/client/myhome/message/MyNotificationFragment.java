/*
 * Fills a notification screen whose adapter holds single slots (system, web, block, block-manager
 * and ncfc messages) above a paged notification list. NotificationList loads pages by page number.
 * Each result passes through onLogicCallback, which fills or clears the matching slot before
 * handing the result to the base class. loadCount counts system and ncfc answers since the last
 * requestData, and requestUnreadCount uses it to decide whether to post an unread-count event. A
 * WebNotificationActivity.ClearedEvent empties the web slot.
 */
package com.dalvotix.client.myhome.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.myhome.entity.BlockManagerMessage;
import com.dalvotix.client.myhome.entity.BlockMessage;
import com.dalvotix.client.myhome.message.adapter.MyNotificationAdapter;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.list.NotificationList;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

/**
 * The base class is used raw, so the adapter, presenter and list elements need casts.
 */
public class MyNotificationFragment extends BaseMessageFragment {
    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createNotificationAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    protected NotificationList resetRefreshState() {
        return new NotificationList(tag, this);
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_notification;
    }

    /**
     * Reset to 0 by requestData and raised by callbacks 1, 2, 9 and 10. Only requestUnreadCount
     * reads it.
     */
    private int loadCount;

    @Override
    public void onLogicCallback(LogicResult result, int callbackId) {
        // The switch runs before super.onLogicCallback, so the slots are set before the base class
        // handles the result.
        switch (callbackId) {
            case 1:
                // A non-null result fills the system slot. A null result clears it and may request
                // unread counts.
                if (result.getReturnObject() != null) {
                    MessageInfo messageInfo = (MessageInfo) result.getReturnObject();
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setSystemMessage(messageInfo);
                } else {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setSystemMessage((MessageInfo) null);
                    requestUnreadCount();
                }
                loadCount++;
                break;
            case 2:
                ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setSystemMessage((MessageInfo) null);
                requestUnreadCount();
                loadCount++;
                break;
            case 3://网页消息
                WebMsgBean webMessageInfo = (WebMsgBean) result.getReturnObject();
                // The web slot is set only when the data list is non-null and non-empty. Otherwise
                // it is cleared.
                if (webMessageInfo.getData() != null && !webMessageInfo.getData().isEmpty()) {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setWebMessage(webMessageInfo);
                } else {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setWebMessage((WebMsgBean) null);
                }
                break;
            case 5:
                BlockMessage blockMessage = (BlockMessage) result.getReturnObject();
                // A block message is kept only when its id is non-empty. The block-manager case
                // follows the same rule.
                if (!TextUtils.isEmpty(blockMessage.getId())) {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setBlockMessage(blockMessage);
                } else {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setBlockMessage((BlockMessage) null);
                }
                break;
            case 7:
                BlockManagerMessage blockManagerMessage = (BlockManagerMessage) result.getReturnObject();
                if (!TextUtils.isEmpty(blockManagerMessage.getId())) {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setBlockManagerMessage(blockManagerMessage);
                } else {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setBlockManagerMessage((BlockManagerMessage) null);
                }
                break;
            case 9:
                // Callback 9 matches callback 1 for the ncfc slot, and callback 10 matches
                // callback 2.
                if (result.getReturnObject() != null) {
                    MessageInfo commentMessageInfo = (MessageInfo) result.getReturnObject();
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setNcfcMessage(commentMessageInfo);
                } else {
                    ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setNcfcMessage((MessageInfo) null);
                    requestUnreadCount();

                }
                loadCount++;
                break;
            case 10:
                ((MyNotificationAdapter) MyNotificationFragment.this.adapter).setNcfcMessage((MessageInfo) null);
                requestUnreadCount();
                loadCount++;
                break;
        }
        super.onLogicCallback(result, callbackId);

    }

    private void requestUnreadCount() {
        // Asks for unread counts only on the second answer (loadCount is raised after this call,
        // so one answer is counted then) when the system or ncfc slot is still empty.
        if (loadCount == 1 && adapter != null && (((MyNotificationAdapter) adapter).getSystemMessage()==null || ((MyNotificationAdapter) adapter).getNcfcMessage()==null)) {
            MessageEvent event = new MessageEvent();
            event.setCommand(1);
            event.setType(4);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void requestData() {
        // Runs only while forceVisible is set and a presenter exists. The first load (loadedCount
        // 0) also posts a command-3 event. The page number is loadedCount / pageSize + 1. For
        // example, 40 loaded rows with pageSize 20 give page 3, and 0 loaded rows give page 1.
        if (forceVisible && presenter != null) {
            if (loadedCount == 0) {
                MessageEvent event = new MessageEvent();
                event.setCommand(3);
                EventBus.getDefault().post(event);
            }
            ((NotificationList) presenter).loadPage(loadedCount / pageSize + 1);
        }
        // The counter resets even when nothing was requested.
        loadCount = 0;
    }

    @Override
    protected void loadData() {
        super.loadData();
        MessageStatistics.reportNewsNotice();
        // pageSize is fixed at 20 after the base load, and the adapter is given dataList.
        pageSize = 20;
        ((MyNotificationAdapter) adapter).setNotifications(dataList);

    }


    protected MyNotificationAdapter createNotificationAdapter() {
        return new MyNotificationAdapter(this.getActivity(), MyNotificationFragment.this);
    }


    @Override
    public void reloadData() {
        if (dataList == null || (dataList.size() == 0 && isAdded())) {
            requestData();
        }
    }

    @Override
    public void refresh() {
        // Counters are cleared first, so a successful refresh asks for page 1.
        loadedCount = 0;
        pageNo = 0;
        if (!ToolUtils.checkNetwork(getActivity())) {
            // With no network, an empty list shows the network error. Otherwise loadedCount is set
            // back to the current row count so that the next page continues, a toast is shown and
            // the refresh spinner is reset. In both cases no request is made.
            if (dataList.size() == 0) {
                showNetError();
            } else {
                loadedCount = dataList.size();
                showToastRes(R.string.err_no_net);
                recyclerLayout.getRefreshView().setState(RefreshView.a_2.NORMAL);
            }
            return;
        }
        requestData();
    }

    /**
     * 清空网页消息
     */
    public void onEventMainThread(WebNotificationActivity.ClearedEvent event) {
        // With no adapter nothing happens. After the web slot is cleared, a count of zero items
        // shows the empty view.
        if (adapter != null) {
            ((MyNotificationAdapter) adapter).setWebMessage((WebMsgBean) null);
            if (((MyNotificationAdapter) adapter).getItemCount() == 0) {
                showEmptyView();
            }
        }
    }
}
