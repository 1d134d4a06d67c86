/*
 * Shows reply and comment messages as Related rows in a list, lets the user reply to them or
 * delete them, and updates the rows from the results. RelatedMessageList does the loading and
 * sending, and its results return through onLogicCallback, keyed by callback id. A reply click
 * stores the row in replyTarget and opens the send bar. Sending stores replyContent, and callback
 * 1 later builds the local reply from both. A long press stores pendingDeleteable and opens
 * CommentActionDialog. Confirming in deleteDialog copies that value to deletingDeleteable before
 * the delete request, so callback 5 can find the row to remove. Playback and refresh hooks only
 * redraw the adapter.
 */
package com.dalvotix.client.myhome.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.message.adapter.MyMessageAdapter2;
import com.dalvotix.client.myhome.message.event.MessageEvent;
import com.dalvotix.client.myhome.message.list.RelatedMessageList;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The adapter is cast to MyMessageAdapter2 throughout this class, so createAdapter must keep
 * returning that type.
 */
public class MyMessageFragment2 extends BaseMessageFragment<ListLogic, Related, RecyclerView.Adapter> {

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic both call resetRefreshState, so each call builds a new
        // RelatedMessageList.
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createMyAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return resetRefreshState();
    }

    /**
     * The row last chosen for a reply. Callback 1 appends the new reply to this row's replys list
     * and then redraws the list.
     */
    private Related replyTarget;
    /**
     * Text of the last reply sent, kept until callback 1 uses it as the content of the locally
     * built reply.
     */
    private String replyContent;
    private CommentActionDialog commentDialog;
    private CommomSendHelper sendHelper;

    private LogoutDialog deleteDialog;
    /**
     * Set on long press, then read by the delete confirmation.
     */
    private Deleteable pendingDeleteable;
    /**
     * The item whose delete request was last confirmed; read by callback 5.
     */
    private Deleteable deletingDeleteable;

    /**
     * Builds the list logic from the fragment's tag and the fragment itself.
     */
    protected RelatedMessageList resetRefreshState() {
        return new RelatedMessageList(tag, this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The send helper is built on the fragment's view. It is hidden right after setup and is
        // shown only from onReplyClick.
        sendHelper = new CommomSendHelper(getView(), getActivity());
        sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
            @Override
            public void sendMessage(String content, Sendable sendable) {
                // Null or empty text shows a toast and returns, so no request is sent and the bar
                // stays open.
                if (TextUtils.isEmpty(content)) {
                    showToast("回复不能为空哦");
                    return;
                }
                // The text is kept because the server answers only later, in callback 1, which
                // rebuilds the reply locally.
                replyContent = content;
                ((RelatedMessageList) presenter).sendMessage(sendable, content);
                sendHelper.hide();
            }
        });
        sendHelper.hide();

        deleteDialog = new LogoutDialog(getActivity());
        deleteDialog.setTitle("要删除该留言吗?").setCancelText("取消").setExitText("确定").setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                // Takes a snapshot of the pending item at confirm time. A later long press may
                // replace pendingDeleteable before the delete result arrives, and callback 5 reads
                // deletingDeleteable.
                deletingDeleteable = pendingDeleteable;
                ((RelatedMessageList) presenter).deleteMessage(deletingDeleteable);
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Reports a statistic after each base load.
        MessageStatistics.reportNewsComment();
    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();
        ((MyMessageAdapter2) this.adapter).setListener(new MyMessageAdapter2.OnReplyActionListener() {
            @Override
            public void onReplyClick(Related related) {
                MessageStatistics.reportMessageReply();
                MyHomeReport.reportGuestMessage(getActivity(), "消息-留言", "回复");
                // Remembered so that callback 1 knows which row receives the new reply.
                replyTarget = related;
                sendHelper.setCurrentSendable(related);
                // The hint addresses the author of the row being replied to.
                sendHelper.setinHintText("@" + related.getReplyUserName());
                sendHelper.show();
            }

            @Override
            public void onReplyLongClick(Related related, Deleteable deleteable, int ownerId) {
                // A logged-out user is sent to login only when the host is a
                // SingBaseCompatActivity. In every logged-out case no dialog opens.
                if (!MyApplication.getInstance().isLogin) {
                    if (getActivity() instanceof SingBaseCompatActivity) {
                        ((SingBaseCompatActivity) getActivity()).toLogin();
                    }
                    return;
                }
                // Stored even when null. In that case the delete option is hidden further down.
                pendingDeleteable = deleteable;
                Object t = null;
                // Defaults: type 3 is kept by the fallback branch, and sId stays "0" when a row
                // has no replies.
                int sType = 3;
                String sId = "0";
                String sRootId;
                // Each category branch sets a type code and uses the row's commentId as the root.
                // When replies exist, sId is the id of the last reply. For example, "dynamicWord"
                // with 3 replies gives sType 2 and sId from replys[2].
                if (related.getBelongCategory().equals("dynamicPhoto") || related.getBelongCategory().equals("dynamicWord")) {
                    sType = 2;
                    int replySize = related.getReplys() != null ? related.getReplys().size() : 0;
                    if (related.getReplys() != null && replySize > 0) {
                        sId = related.getReplys().get(replySize - 1).getReplyId();
                    }
                    sRootId = related.getCommentId();

                } else if (related.getBelongCategory().equals("dynamicSongList") || related.getBelongCategory().equals("dynamicGD")) {
                    sType = 4;
                    int replySize = related.getReplys() != null ? related.getReplys().size() : 0;
                    if (related.getReplys() != null && replySize > 0) {
                        sId = related.getReplys().get(replySize - 1).getReplyId();
                    }
                    sRootId = related.getCommentId();

                } else if (related.getBelongCategory().equals("dynamicZj") || related.getBelongCategory().equals("dynamicAlbum")) {
                    sType = 7;
                    int replySize = related.getReplys() != null ? related.getReplys().size() : 0;
                    if (related.getReplys() != null && replySize > 0) {
                        sId = related.getReplys().get(replySize - 1).getReplyId();
                    }
                    sRootId = related.getCommentId();

                } else if (related.getBelongCategory().equals("guestBook")) {
                    sType = 6;
                    int replySize = related.getReplys() != null ? related.getReplys().size() : 0;
                    if (related.getReplys() != null && replySize > 0) {
                        sId = related.getReplys().get(replySize - 1).getReplyId();
                    }
                    sRootId = related.getCommentId();

                } else if ("dynamicVideo".equals(related.getBelongCategory())) {
                    sType = 5;
                    int replySize = related.getReplys() != null ? related.getReplys().size() : 0;
                    if (related.getReplys() != null && replySize > 0) {
                        sId = related.getReplys().get(replySize - 1).getReplyId();
                    }
                    sRootId = related.getCommentId();
                } else {
                    // Any other category is treated as a song. belongId goes through
                    // Integer.parseInt, so a non-numeric id throws NumberFormatException.
                    Song song = new Song();
                    if (related != null) {
                        song.setId(Integer.parseInt(related.getBelongId()));
                        song.setType(related.getBelongCategory());
                        sRootId = related.getCommentId();
                    } else {
                        sRootId = null;
                    }
                    int replySize = related.getReplys() != null ? related.getReplys().size() : 0;
                    if (related.getReplys() != null && replySize > 0) {
                        sId = related.getReplys().get(replySize - 1).getReplyId();
                        t = sId;
                    }
                    // song comments hand the song itself to the dialog
                    t = song;
                }
                // The dialog is built once and reused. update refreshes its target on every press,
                // so the constructor arguments matter only the first time.
                if (commentDialog == null) {
                    commentDialog = new CommentActionDialog(getActivity(), t, sRootId, sType, sId, false);
                }
                commentDialog.update(t, sRootId, sType, sId);
                // The listener is set again on every press. The delete button opens the
                // confirmation dialog instead of deleting at once.
                commentDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteDialog.show();
                    }
                });
                commentDialog.show();
                // Delete is offered only when the row carries a Deleteable and its belong user is
                // the logged-in user.
                if (deleteable != null && related.getBelongUser() != null && related.getBelongUser().getId() == UserApi.getUserId()) {
                    commentDialog.setDeleteVisible(true);
                } else {
                    commentDialog.setDeleteVisible(false);
                }

                // Report is hidden when the owner of the content is the current user.
                if (ownerId == UserApi.getUserId()) {
                    commentDialog.setReportVisible(false);
                } else {
                    commentDialog.setReportVisible(true);
                }

                commentDialog.setInsertPlayVisible(false);
            }
        });
    }

    @Override
    protected void requestData() {
        // Loads only while forceVisible is set. The cursor is the id of the last row, so pages are
        // chained by id rather than by page number.
        if (forceVisible) {
            ((RelatedMessageList) presenter).loadPage(getLastCommentId(), pageSize);
        }
    }

    @Override
    public void reloadData() {
        // Requests data only when there is no list, or when the list is empty and the fragment is
        // attached. Otherwise the current rows stay.
        if (dataList == null || (dataList.size() == 0 && isAdded())) {
            requestData();
        }
    }

    public void onEventMainThread(final CurrentCommentEvent event) {
        // Code 1 removes the first row whose commentId equals the event comment's id. Code 2
        // replaces that row's replies with the event's replies. Both stop at the first match, and
        // any other code is ignored.
        if (event.getWhat() == 1) {//删除评论
            for (int k = 0; k < dataList.size(); k++) {
                if (dataList.get(k).getCommentId().equals(event.getComments().getId())) {
                    dataList.remove(k);
                    ((MyMessageAdapter2) adapter).notifyDataSetChanged();

                    return;
                }
            }
        } else if (event.getWhat() == 2) {//回复评论
            for (int k = 0; k < dataList.size(); k++) {
                if (dataList.get(k).getCommentId().equals(event.getComments().getId())) {
                    dataList.get(k).setReplys(event.getComments().getReplys());
                    ((MyMessageAdapter2) adapter).notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Rows are redrawn on resume so that each row shows its current state.
        super.onResume();
        ((MyMessageAdapter2) adapter).notifyDataSetChanged();
    }


    public String getLastCommentId() {
        // Returns "0" when the list is empty or loadedCount is 0. Otherwise it returns the id of
        // the last row. For example, with 20 rows loaded it returns dataList[19].getId().
        return (dataList != null && dataList.size() > 0 && loadedCount != 0) ? dataList.get(dataList.size() - 1).getId() : "0";
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_my_comment;
    }

    @Override
    protected void refresh() {
        super.refresh();
        // After the base refresh, posts MessageEvent(2, 0, 3) on the default EventBus.
        EventBus.getDefault().post(new MessageEvent(2, 0, 3));
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackId) {
        // The base class handles the result first, and the id-specific handling follows.
        super.onLogicCallback(result, callbackId);
        switch (callbackId) {
            // Posts MessageEvent(2, 0, 1).
            case 32500:
                EventBus.getDefault().post(new MessageEvent(2, 0, 1));
                break;
            // The return object is read as the new reply's id string. The reply gets the stored
            // text, the current time, the user loaded from "signsx.data" and the target's reply
            // user, and is appended so the row shows it without a reload. With no target, only the
            // toast appears.
            case 1:
                showToast("回复成功");
                if (replyTarget != null) {
                    Replys reply = new Replys();
                    reply.setId((String) result.getReturnObject());
                    reply.setContent(replyContent);
                    reply.setCreateTime(DateUtil.getStrTime(System.currentTimeMillis()));
                    reply.setUser(ToolUtils.loadObjectFromFile(getContext(), "signsx.data").getUser());
                    reply.setReplyUser(replyTarget.getReplyUser());
                    if (replyTarget.getReplys() == null)
                        replyTarget.setReplys(new ArrayList<Replys>());
                    replyTarget.getReplys().add(reply);
                    ((MyMessageAdapter2) MyMessageFragment2.this.adapter).setRelateds(dataList);
                    ((MyMessageAdapter2) MyMessageFragment2.this.adapter).notifyDataSetChanged();
                }
                break;
            // Callbacks 2, 4 and 6 show the server's message. Callback 3 shows only the success
            // text.
            case 2:
                showToast(result.getMessage());
                break;
            case 3:
                showToast("回复成功");
                break;
            case 4:
                showToast(result.getMessage());
                break;
            case 5:
                showToast("删除成功");
                // Removes the first row whose rootId, rootKind and commentId all equal the confirmed
                // item's.
                Deleteable deleteable = deletingDeleteable;
                // Only the first match is removed. If nothing matches, the list is redrawn
                // unchanged.
                for (int i = 0; i < dataList.size(); i++) {
                    Related related = dataList.get(i);
                    if (related.getRootId().equals(deleteable.getRootId())
                            && related.getRootKind().equals(deleteable.getRootKind())
                            && related.getCommentId().equals(deleteable.getCommentId())) {
                        dataList.remove(i);
                        break;
                    }
                }
                ((MyMessageAdapter2) this.adapter).setRelateds(dataList);
                ((MyMessageAdapter2) this.adapter).notifyDataSetChanged();
                break;
            case 6:
                showToast(result.getMessage());
                break;
        }

    }

    protected MyMessageAdapter2 createMyAdapter() {
        // The adapter gets dataList at creation. The reply and delete results also pass dataList
        // again through setRelateds.
        return new MyMessageAdapter2(getActivity(), dataList, this);
    }

    @Override
    protected void updateLoadMoreState(ArrayList data) {
        // An empty page switches load-more to its no-more state. Any non-empty page keeps it
        // normal, even when the page is shorter than pageSize.
        if (data.size() == 0) {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        } else {
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        }
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        // Registers for player events so that the playback hooks below can redraw the rows.
        return true;
    }

    @Override
    public void onPlaybackError() {
        // Each playback and page hook from here on calls super and then redraws all rows.
        super.onPlaybackError();
        ((MyMessageAdapter2) adapter).notifyDataSetChanged();
    }


    @Override
    public void onPageRefresh() {
        super.onPageRefresh();
        ((MyMessageAdapter2) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        ((MyMessageAdapter2) adapter).notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        ((MyMessageAdapter2) adapter).notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        ((MyMessageAdapter2) adapter).notifyDataSetChanged();
    }
}
