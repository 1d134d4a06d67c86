/*
 * Lists the user's private-letter conversations and offers a button to write a new letter.
 * MessageCenterList loads pages numbered from loadedCount and pageSize and reports back through
 * onLogicCallback, while LetterClickEvent from the adapter opens a conversation or starts a
 * delete. Each confirmed delete gets a fresh integer token stored with its message in
 * pendingDeletes; the token goes to the manager, and flag 101 returns it so the matching message
 * object is removed rather than whatever now sits at a position. The adapter also shows the latest
 * push entity held by the application, cleared by a type 6 RelationEvent.
 */
package com.dalvotix.client.myhome.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.message.MessageDetailActivity;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.myhome.SelectFriendsForSendActivity2;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.event.LetterClickEvent;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.adapter.MyLetterAdapter;
import com.dalvotix.client.myhome.message.list.MessageCenterList;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.push.payload.PushPayload;
import com.dalvotix.client.widget.LogoutDialog;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MyLetterFragment extends BaseMessageFragment<ListLogic, MessageInfo, RecyclerView.Adapter> {

    private ImageView sendLetterButton;


    @Override
    protected ListLogic createPresenter() {
        return createManager();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createMessageAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createManager();
    }


    protected MessageCenterList createManager() {
        return new MessageCenterList(tag, this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        sendLetterButton = (ImageView)view.findViewById(R.id.send_letter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Opens the friend picker and records a writeLetterCount analytics event.
        sendLetterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectFriendsForSendActivity2.class);
                startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "writeLetterCount");
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initState2() {
        super.initState2();

    }

    @Override
    protected void loadData() {
        super.loadData();
        // Twenty letters per page; requestData uses this to turn loadedCount into a page number.
        pageSize = 20;
        // Only the cancel action is set here; the confirm action is replaced on every long press
        // so it acts on the position last pressed.
        deleteDialog = new LogoutDialog(getActivity());
        deleteDialog.setTitle("是否删除该条信息？");
        deleteDialog.setCancelText("取消");
        deleteDialog.setExitText("确定");
        deleteDialog.setCancelListener(new LogoutDialog.CancelListener() {
            @Override
            public void leftClick() {
                deleteDialog.dismiss();
            }
        });
        ((MyLetterAdapter)adapter).setLetters(dataList);
        refreshLastPushEntity();
    }

    /**
     * 刷新最后一条推送实体
     */
    public void refreshLastPushEntity(){
        // Shows the last element of the stored push list; a null or empty list leaves the
        // adapter's entity as it was.
        if(MyApplication.getMyApplication().getObjectJOFU() != null){
            ArrayList<MusicianWorkPushEntity> pushEntities = (ArrayList<MusicianWorkPushEntity>) MyApplication.getMyApplication().getObjectJOFU().getObject();
            if(pushEntities != null && pushEntities.size()>0){
                ((MyLetterAdapter)adapter).setPushEntity(pushEntities.get(pushEntities.size() - 1));
            }
        }
    }

    public void onEventMainThread(RelationEvent event){
        if(event.type == 6){
            if(adapter != null)
            ((MyLetterAdapter)adapter).setPushEntity(null);
        }
    }

    @Override
    protected void requestData() {
        // On the first page a MessageEvent with target 3 is posted before loading. The page number
        // is loadedCount / pageSize + 1, e.g. 0 loaded gives page 1 and 40 loaded with pageSize 20
        // gives page 3.
        if (loadedCount == 0 ) {
            MessageEvent event = new MessageEvent();
            event.setTarget(3);
            EventBus.getDefault().post(event);
        }
        if(presenter != null)
            ((MessageCenterList)presenter).loadMessage(loadedCount /pageSize + 1);

    }

    protected MyLetterAdapter createMessageAdapter() {
        return new MyLetterAdapter(getActivity(), this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int logicflag) {
        super.onLogicCallback(result, logicflag);
        switch (logicflag) {
            // An unknown or already used token finds nothing in pendingDeletes and leaves the list
            // unchanged; the return object must be an Integer for the cast.
            case 101:
                // Flag 101: the return object is the token that was passed to sendMessage when
                // the delete was confirmed.
                int pos = (Integer)result.getReturnObject();
                MessageInfo deleted = pendingDeletes.remove(pos);
                if (deleted != null) {
                    dataList.remove(deleted);
                }
                ((MyLetterAdapter)adapter).notifyDataSetChanged();
            break;
            case 102:
                showToast(result.getMessage());
            break;
        }

    }


    public void onEventMainThread(LetterClickEvent event) {

        // Every letter action needs a login; without one the login screen opens and the event is
        // dropped.
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
            return;
        }

        switch (event.getAction()) {

            case 101: //点击打开详情
                final MessageInfo message = dataList.get(event.getPosition());
                // A non-empty Read other than "0" marks an unread letter; its value is parsed as
                // an int and posted as the message id, e.g. "5" posts id 5, then Read becomes "0"
                // so opening it again posts nothing.
                if (!TextUtils.isEmpty(message.getRead()) && !TextUtils.equals(message.getRead(), "0")) {  //处理未读红点
                    MessageEvent revent = new MessageEvent();
                    revent.setFlag(0);
                    revent.setMessageId(Integer.parseInt(message.getRead()));
                    EventBus.getDefault().post(revent);
                    message.setRead("0");
                }
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("msg",message);
                // The position comes back in onActivityResult with request code 0 so only that row
                // is updated.
                bundle.putInt("position",event.getPosition());
                intent.putExtras(bundle);
                startActivityForResult(intent,0);
                break;
            case 102: //长按删除
                deleteDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // The position is read when the user confirms, not when the long press
                        // happened.
                        final MessageInfo message = dataList.get(event.getPosition());
                        if(message != null){
                            // Pre-increment makes the first token 1 and each later one distinct
                            // within this fragment.
                            int token = ++deleteToken;
                            pendingDeletes.put(token, message);
                            ((MessageCenterList)presenter).sendMessage(UserApi.getLoginSign(getContext()), message.getOtherUserId(), token);
                            // The unread notice is posted at confirm time; Read is not reset here.
                            if (!TextUtils.isEmpty(message.getRead()) && !TextUtils.equals(message.getRead(), "0")) {  //处理未读红点
                                MessageEvent revent = new MessageEvent();
                                revent.setFlag(0);
                                revent.setMessageId(Integer.parseInt(message.getRead()));
                                EventBus.getDefault().post(revent);
                            }
                        }
                    }
                });
                deleteDialog.show();
                break;

        }
    }

    public void onEventMainThread(PushPayload entity){
        // Only a payload value of 3 refreshes the push entity shown in the list.
        if(entity.value == 3){
            refreshLastPushEntity();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only results for request code 0 with extras are handled; a missing position defaults to
        // -1 and, like any index outside the list, is ignored.
        if (requestCode == 0 && data != null && data.getExtras() != null){
            int position = data.getIntExtra("position", -1);
            String resultMsg = data.getStringExtra("message");
            if(position < 0 || position >= dataList.size()){
                return;
            }
            // Non-empty returned text replaces the row's content; the row is always marked read
            // and only that item is redrawn.
            if(!TextUtils.isEmpty(resultMsg)){
                dataList.get(position).setContent(resultMsg);
            }
            dataList.get(position).setRead("0");
            ((MyLetterAdapter)adapter).notifyItemChanged(position);

        }
    }


    @Override
    protected int layoutId() {
        return R.layout.fragment_my_letter;
    }

    LogoutDialog deleteDialog;

    /**
     * Maps each delete token to its message until flag 101 returns that token and removes the
     * entry.
     */
    private final HashMap<Integer, MessageInfo> pendingDeletes = new HashMap<Integer, MessageInfo>();
    private int deleteToken;

    @Override
    public void reloadData() {
        // As in the comment list, && binds tighter, so a null list always requests and an empty
        // one only when added.
        if(dataList == null || dataList.size() == 0 && isAdded()){
            requestData();
        }
    }

    @Override
    protected void showNoMore() {
        // The empty view is shown when there is no adapter or it reports no items; otherwise the
        // footer switches to NO_MORE.
        if(adapter == null || ((MyLetterAdapter)adapter).getItemCount() <= 0) {
            super.showEmpty();
        }else {
            if(recyclerLayout.getLoadMoreView() != null)
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
