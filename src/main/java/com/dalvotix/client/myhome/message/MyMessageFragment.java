/*
 * Shows the user's guestbook comments, each with nested replies, in a RecyclerView and supports
 * replying, deleting and resending. To reply, the adapter's onReply stores the target and opens
 * the send bar; sendMessage inserts a local reply into the matching comment and asks the presenter
 * to send it, and callbacks 1 to 4 refresh reply state by the returned id string. To delete,
 * onDelete stores deleteTarget and shows a confirm dialog; confirming calls the presenter, and
 * callback 5 removes the item locally. The target fields carry state from the user action to the
 * later callback.
 */
package com.dalvotix.client.myhome.message;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.adapter.MessageAdapter;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.presenter.MessagePresenter;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 我的消息
 */
public class MyMessageFragment extends BaseMessageFragment<ListLogic, Comments, RecyclerView.Adapter> {
    /**
     * Each call builds a new MessagePresenter tied to this fragment's tag and using this fragment
     * as its callback. createLogic and createListPresenter both go through it.
     */
    protected MessagePresenter createPresenter() {
        return new MessagePresenter(tag, this);
    }

    public String getLastId() {
        // Gives "0" for the first page or an empty list, and otherwise the id of the last loaded
        // comment so the next page continues after it. For example, pageNo 2 with last id "845"
        // yields "845".
        return dataList.size() > 0 && pageNo != 0 ? dataList.get(dataList.size() - 1).getId() : "0";
    }
    @Override
    public void reloadData() {
        // Loads only when nothing is held yet, so coming back to the fragment keeps the existing
        // list.
        if(dataList == null || dataList.size() == 0){
            loadData();
        }
    }
    protected MessageAdapter createAdapter() {
        return new MessageAdapter(getActivity(),dataList);
    }

    /**
     * Bound to the main looper so the delayed refresh runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CommomSendHelper sendHelper;
    private Replys replyTarget;
    private Comments commentTarget;
    /**
     * Keeps the text of the latest sent reply.
     */
    private String pendingReply;
    private ConfirmDialog deleteDialog;
    /**
     * Set by either onDelete and read both when the dialog is confirmed and in callback 5.
     */
    private Deleteable deleteTarget;

    protected void refreshAdapterDelayed() {
        // The adapter is notified one second after the data is replaced.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MessageAdapter)adapter).notifyDataSetChanged();
            }
        }, 1000);
    }
    @Override
    public void onLogicCallback(LogicResult resultMessage, int no) {
        super.onLogicCallback(resultMessage, no);
        switch (no) {
            // Code 32500 only forwards a MessageEvent on the default EventBus.
            case 32500:
                EventBus.getDefault().post(new MessageEvent(2, 0, 1));
                break;
            case 1:
                // A toast and refresh appear only if a comment reply target was set. The return
                // object is cast to String, so any other type throws ClassCastException.
                if (commentTarget != null) {
                    showToast("回复成功");
                    ((MessageAdapter)adapter).refreshReplyState((String) resultMessage.getReturnObject());
                }
                break;
            case 2:
                showToast(resultMessage.getMessage());
                ((MessageAdapter)adapter).refreshReplyState((String) resultMessage.getReturnObject());
                break;
            case 3:
                showToast("回复成功");
                ((MessageAdapter)adapter).refreshReplyState((String) resultMessage.getReturnObject());
                break;
            case 4:
                showToast(resultMessage.getMessage());
                ((MessageAdapter)adapter).refreshReplyState((String) resultMessage.getReturnObject());
                break;
            case 5:
                // Only the first matching comment is removed, and the loop stops right away, so
                // the index shift from remove does no harm.
                showToast("删除成功");
                if (deleteTarget instanceof Comments) {
                    Comments comment = (Comments) deleteTarget;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getId().equals(comment.getId())) {
                            dataList.remove(i);
                            break;
                        }
                    }
                } else if (deleteTarget instanceof Replys) {
                    Replys reply = (Replys) deleteTarget;
                    for (int i = 0; i < dataList.size(); i++) {
                        // The owning comment is found through the reply's comment id. The outer
                        // loop stops after that comment even if no reply in it matched.
                        if (dataList.get(i).getId().equals(reply.getCommentId())) {
                            ArrayList<Replys> replys = dataList.get(i).getReplys();
                            for (int j = 0; j < replys.size(); j++) {
                                if (replys.get(j).getId().equals(reply.getId())) {
                                    replys.remove(j);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                ((MessageAdapter)adapter).setData(dataList);
                refreshAdapterDelayed();
                break;
            // Shows only the server message and leaves the list unchanged.
            case 6:
                showToast(resultMessage.getMessage());
                break;
        }
    }
    protected boolean isEventBusEnabled() {
        return false;
    }
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        sendHelper = new CommomSendHelper(getView(),getActivity());
        sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
            @Override
            public void sendMessage(String message, Sendable target) {
                Logger.debug("ksdf","sendMessage");
                // TextUtils.isEmpty rejects null and "", but text made only of spaces gets
                // through.
                if (TextUtils.isEmpty(message)) {
                    showToast("回复不能为空哦");
                } else {
                    pendingReply = message;
                    sendHelper.hide();
                    // shown at once with a temporary local id until the server answers
                    Replys reply = new Replys();
                    // The pre-decrement gives each local reply a value lower than any earlier one
                    // from this app-wide counter, so temporary ids do not repeat within a run.
                    reply.setId(String.valueOf(--MyApplication.getInstance().localReplyId));
                    reply.setContent(message);
                    reply.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
                    reply.setState(1);
                    reply.setSendable(target);
                    reply.setUser(ToolUtils.loadObjectFromFile(getContext(), "signsx.data").getUser());
                    // The target's type decides which stored target supplies the reply-to user and
                    // the comment id. The matching onReply must have set replyTarget or
                    // commentTarget first, or this throws NullPointerException.
                    if (target instanceof Replys) {
                        reply.setReplyUser(replyTarget.getUser());
                        // If no loaded comment matches, the reply is still sent but does not
                        // appear in the list.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (((Comments) dataList.get(i)).getId().equals(replyTarget.getCommentId())) {
                                ((Comments) dataList.get(i)).getReplys().add(reply);
                                break;
                            }
                        }
                    } else {
                        reply.setReplyUser(commentTarget.getUser());
                        for (int i = 0; i < dataList.size(); i++) {
                            if (((Comments) dataList.get(i)).getId().equals(commentTarget.getId())) {
                                ((Comments) dataList.get(i)).getReplys().add(reply);
                                break;
                            }
                        }
                    }
                    ((MessageAdapter)adapter).setData(dataList);
                    ((MessageAdapter)adapter).notifyDataSetChanged();
                    ((MessagePresenter)presenter).sendReply(target, message, reply);
                }
            }
        });
        // The send bar stays hidden until a reply action opens it.
        sendHelper.hide();
        deleteDialog = new ConfirmDialog(getActivity());
        // Built once. Confirming deletes whichever deleteTarget is set at the moment of the click.
        deleteDialog.setMessage("要删除该留言吗?").setLeftText("取消").setRightText("确定").setRightClickListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                ((MessagePresenter)presenter).delete(deleteTarget);
            }
        });
    }
    @Override
    protected void initListeners() {
        super.initListeners();
        ((MessageAdapter)adapter).setActionListener(new MessageAdapter.ActionListener() {
            @Override
            public void onReply(Comments comment) {
                // Before the input opens, the comment's root id is set to the current user's id.
                comment.setRootId(String.valueOf(UserApi.getUserId()));
                commentTarget = comment;
                sendHelper.setCurrentSendable(comment);
                sendHelper.setinHintText("@" + comment.getUser().getName());
                sendHelper.show();
            }

            @Override
            public void onDelete(Comments comment) {
                //删除留言
                deleteTarget = comment;
                deleteDialog.show();
            }

            // Resending a comment does nothing.
            @Override
            public void onResend(Comments comment) {

            }

            @Override
            public void onReply(Replys reply) {
                reply.setRootId(String.valueOf(UserApi.getUserId()), UserApi.getUserId());
                replyTarget = reply;
                sendHelper.setCurrentSendable(reply);
                sendHelper.setinHintText("@" + reply.getUser().getName());
                sendHelper.show();
            }

            @Override
            public void onDelete(Replys reply) {
                //删除回复
                deleteTarget = reply;
                deleteDialog.show();
            }

            // Reuses the reply's stored target, its content and the same local Replys object, so
            // the later state refresh applies to the entry already shown.
            @Override
            public void onResend(Replys reply) {
                ((MessagePresenter)presenter).sendReply(reply.getSendable(), reply.getContent(), reply);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the app-wide message cache when the fragment is destroyed.
        MyApplication.getInstance().messageCache.clear();
    }
    protected ListLogic createListPresenter() {
        return createPresenter();
    }
    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is off for this list.
        return false;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_message;
    }
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
    @Override
    protected void refresh() {
        super.refresh();
        // Besides the base refresh, posts a MessageEvent on the default EventBus.
        EventBus.getDefault().post(new MessageEvent(2, 0, 3));
    }
    @Override
    protected void requestData() {
        Logger.debug("visible", "visible:" + userVisible);
        // No request is made while the fragment is not visible to the user.
        if (userVisible)
            ((MessagePresenter) presenter).loadMessages(getLastId(), pageSize, String.valueOf(UserApi.getUserId()), "guestBook");
    }
    protected RecyclerView.Adapter createRecyclerAdapter() {
        return createAdapter();
    }
}
