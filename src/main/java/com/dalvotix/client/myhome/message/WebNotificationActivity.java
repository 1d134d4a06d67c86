/*
 * Lists official announcements passed in through the intent and lets the user clear them. The list
 * is reversed on read, shown in a RecyclerView scrolled to its last row, and shared with the
 * adapter. Clearing asks for confirmation, then sends the ID of the list's first entry through
 * MessageRequest. On success the shared list is emptied, an empty view is shown and a ClearedEvent
 * is posted on the EventBus.
 */
package com.dalvotix.client.myhome.message;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.message.adapter.WebNotificationAdapter;
import com.dalvotix.client.myhome.message.entity.WebMsgBean;
import com.dalvotix.client.myhome.message.list.MessageRequest;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 官方消息界面
 */
public class WebNotificationActivity extends SingBaseCompatActivity {


    private LogoutDialog confirmDialog;
    /**
     * One list instance, read from the intent and handed to the adapter, so clearing it and
     * calling notifyDataSetChanged empties the display.
     */
    private ArrayList<WebMsgBean.DataEntity> messages;
    private RecyclerView recyclerView;
    private WebNotificationAdapter messageAdapter;
    private ErrViewUtil errView;
    private TextView clearButton;
    private LinearLayoutManager layoutManager;

    @Override
    protected int createContetntView() {
        return R.layout.activity_web_notification;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // The extra key must match the one the sender used; the list is reversed in place, so
        // index 0 becomes the last entry as it was sent.
        messages = intent.getParcelableArrayListExtra("webnotification");
        Collections.reverse(messages);
    }

    @Override
    protected void initClass() {
        messageAdapter = new WebNotificationAdapter(this, messages);
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected MessageRequest loginOneKey() {
        return new MessageRequest(TAG, this);
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        // The layer's help button is reused as the clear button; initViews removes its drawables
        // and gives it text.
        clearButton = (TextView) findViewById(R.id.client_layer_help_button);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        errView = new ErrViewUtil(this);
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void initViews() {
        titleView.setText("官方公告");
        backButton.setVisibility(View.VISIBLE);
        clearButton.setCompoundDrawables(null, null, null, null);
        clearButton.setText("清空");
        // The clear button is shown and enabled only when there are messages to clear.
        clearButton.setVisibility(messages.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        clearButton.setEnabled(!messages.isEmpty());
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        // Scrolls to the last row, which holds the first entry as it was sent.
        recyclerView.scrollToPosition(messages.size() - 1);
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards clicks once the list has been cleared.
                if (messages == null || messages.isEmpty()) {
                    return;
                }
                // The dialog is built once and reused. Its confirm action reads messages.get(0) at
                // click time, so it always uses the current first entry.
                if (confirmDialog == null) {
                    confirmDialog = new LogoutDialog(WebNotificationActivity.this);
                    confirmDialog.setTitle("确定清空?").setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            ((MessageRequest) logic).sendRequest(messages.get(0).getID());
                        }
                    });
                }
                confirmDialog.show();
            }
        });
    }


    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
        switch (callbackType) {
            // Clear succeeded: the shared list is emptied and the adapter refreshed, so the clear
            // button's own guard stops further requests.
            case 1:
                showToast("清除成功");
                messages.clear();
                messageAdapter.notifyDataSetChanged();
                errView.showNoData("暂无公告");
                EventBus.getDefault().post(new ClearedEvent());
                break;
            // Clear failed: only the message is shown, and the list stays as it was.
            case 2:
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * Posted with no fields once the list is cleared, as a signal to EventBus subscribers.
     */
    public static class ClearedEvent {
    }


}
