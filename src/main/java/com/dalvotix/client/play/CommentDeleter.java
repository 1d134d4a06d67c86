/*
 * Deletes a comment or reply after the user confirms, keeping the caller's list in step with the
 * server. Each stage runs as a message on one Handler. confirmDelete posts 1, which shows a
 * ConfirmDialog, and its right button posts 2. Message 2 either removes a state 3 item straight
 * from the list or starts DeleteRequestTask on a new thread. That task posts back 8 with the
 * ApiResponse, or 9 when the call throws. The list passed in is changed in place, and the caller's
 * result Handler is told with message 30.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.play.entity.CommentEvent;
import com.dalvotix.client.play.entity.ReplyEvent;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class CommentDeleter {

    private Activity activity;
    private View view;
    /**
     * Carries the ids and sign sent with the delete request; the caller builds it and it is only
     * read here.
     */
    private CommentParams provider;
    /**
     * The caller's own list, cast by listType: Comments for types 1 and 2, Related for type 4, any
     * element type for type 3. Removals here change what the caller sees.
     */
    private Object dataList;
    /**
     * Receives message 30 after a removal or a successful response, so the caller can refresh its
     * view.
     */
    private Handler resultHandler;
    private Replys reply;
    /**
     * Picks which list shape and which index is removed. Any value other than 1 to 4 removes
     * nothing locally but still sends the request.
     */
    private int listType;
    /**
     * replyPosition indexes a reply inside the entry at commentPosition for types 2 and 4; types 1
     * and 3 use only commentPosition.
     */
    private int replyPosition;
    private int commentPosition;

    public CommentDeleter(Activity activity, View view, CommentParams provider, Object dataList,
                          Handler resultHandler, int listType, int replyPosition, int commentPosition, Replys reply) {
        super();
        this.activity = activity;
        this.view = view;
        this.provider = provider;
        this.dataList = dataList;
        this.resultHandler = resultHandler;
        this.listType = listType;
        this.replyPosition = replyPosition;
        this.commentPosition = commentPosition;
        this.reply = reply;
    }

    /**
     * Only posts message 1, so the dialog is built when deleteHandler processes the message. That
     * handler uses the no-argument constructor, which binds it to the looper of the thread that
     * created this object.
     */
    public void confirmDelete() {
        deleteHandler.sendEmptyMessage(1);
    }

    /**
     * Message codes: 1 shows the confirm dialog, 2 deletes, 8 carries the server response in
     * msg.obj, and 9 means the request threw.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is final so its listener can dismiss it. Only the right button is
                    // wired: it posts 2 and then dismisses.
                    final ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setMessage("确定删除？");
                    dialog.setLeftText("取消");
                    dialog.setRightText("确定");
                    dialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                        @Override
                        public void rightClick() {
                            deleteHandler.sendEmptyMessage(2);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case 2:
                    // Items that are still local (state 3) are removed without a server request
                    switch (listType) {
                        // Type 1 checks the whole comment at commentPosition. For example, in a
                        // list of 4 where index 2 is in state 3, the list shrinks to 3 and the
                        // method returns before any thread starts.
                        case 1:
                            ArrayList<Comments> commentsList = (ArrayList<Comments>) dataList;
                            if (commentsList != null && commentsList.size() > 0) {
                                if (commentsList.get(commentPosition)
                                        .getState() == 3) {
                                    commentsList.remove(commentPosition);
                                    resultHandler.sendEmptyMessage(30);
                                    return;
                                }
                            }
                            break;
                        // Type 2 checks the reply at replyPosition under comment commentPosition.
                        // The size check keeps the index in range: with replyPosition 3 and only 3
                        // replies, no local removal happens and the server request is sent
                        // instead.
                        case 2:
                            ArrayList<Comments> replayList = (ArrayList<Comments>) dataList;
                            if (replayList != null && replayList.size() > 0) {
                                Comments comment = replayList.get(commentPosition);
                                if (comment != null && comment.getReplys() != null
                                        && comment.getReplys() != null
                                        && replyPosition < comment.getReplys().size()
                                        && comment.getReplys().get(replyPosition)
                                        .getState() == 3) {
                                    comment.getReplys().remove(replyPosition);
                                    resultHandler.sendEmptyMessage(30);
                                    return;
                                }
                            }
                            break;
                        // Type 4 follows type 2, but on Related entries and their replies.
                        case 4:
                            ArrayList<Related> relatedList = (ArrayList<Related>) dataList;
                            if (relatedList != null && relatedList.size() > 0) {
                                Related related = relatedList.get(commentPosition);

                                if (related != null && related.getReplys() != null
                                        && related.getReplys() != null
                                        && replyPosition < related.getReplys().size()
                                        && related.getReplys().get(replyPosition)
                                        .getState() == 3) {
                                    related.getReplys().remove(replyPosition);
                                    resultHandler.sendEmptyMessage(30);
                                    return;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Reached whenever no local removal returned early, including type 3 and
                    // unknown types. Starting a thread keeps the blocking network call off the
                    // handler's looper.
                    new Thread(new DeleteRequestTask()).start();
                    break;
                // Runs back on the handler's thread, so list changes and toasts happen there and
                // not on the worker thread.
                case 8:
                    ApiResponse response = (ApiResponse) msg.obj;
                    if (response != null) {
                        if (response.isOk()) {
                            switch (listType) {
                                case 1:
                                    ArrayList<Comments> commentList = (ArrayList<Comments>) dataList;
                                    if (commentList != null && commentList.size() > 0) {
                                        // The removed comment goes out on the EventBus as a
                                        // CommentEvent with code 1. An empty Comments object is
                                        // then posted even when the list was empty.
                                        Comments comments = commentList.remove(commentPosition);
                                        EventBus.getDefault().post(new CommentEvent(comments, 1));
                                    }
                                    EventBus.getDefault().post(new Comments());
                                    break;
                                case 2:
                                    ArrayList<Comments> replyList = (ArrayList<Comments>) dataList;
                                    if (replyList != null && replyList.size() > 0) {
                                        // Only the reply is removed and the parent comment stays
                                        // in the list. A ReplyEvent with code 1 carries the
                                        // removed reply.
                                        Comments comments = replyList.get(commentPosition);
                                        if (comments != null && comments.getReplys() != null
                                                && replyPosition < comments.getReplys().size()) {
                                            Replys reply = comments.getReplys().remove(replyPosition);
                                            EventBus.getDefault().post(new ReplyEvent(reply, 1));
                                        }
                                    }
                                    break;
                                case 3:
                                    // Type 3 treats dataList as an untyped list and drops the
                                    // entry at commentPosition.
                                    ArrayList<?> hisList = (ArrayList<?>) dataList;
                                    if (hisList != null && hisList.size() > 0) {
                                        hisList.remove(commentPosition);
                                    }
                                    break;
                                case 4:
                                    ArrayList<Related> relatedList = (ArrayList<Related>) dataList;
                                    if (relatedList != null && relatedList.size() > 0) {
                                        Related related = relatedList.get(commentPosition);
                                        if (related != null && related.getReplys() != null
                                                && replyPosition < related.getReplys().size()) {
                                            // Type 4 removes the reply without posting any
                                            // EventBus event, unlike types 1 and 2.
                                            related.getReplys().remove(replyPosition);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Sent for every ok response, even when the list was empty and nothing
                            // was removed. The toast shows the server's message text.
                            resultHandler.sendEmptyMessage(30);
                            ToolUtils.showToast(activity, response.getMessage());
                        } else {
                            // A response that is not ok leaves the list untouched and only shows
                            // the server's message.
                            ToolUtils.showToast(activity, response.getMessage());
                        }
                    } else {
                        // A null response gets the same fixed failure toast as message 9.
                        ToolUtils.showToast(activity, "发送失败");
                    }
                    break;
                case 9:
                    ToolUtils.showToast(activity, "发送失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a plain Thread and never touches the list itself. It only hands the outcome back
     * through deleteHandler.
     */
    private class DeleteRequestTask implements Runnable {

        @Override
        public void run() {
            // Obtained before the call, so the success path and both error paths reuse the same
            // Message.
            Message msg = deleteHandler.obtainMessage();
            try {
                // Blocking call that sends the parameters the caller built.
                ApiResponse response = new CommentApi().deleteComment(provider);
                msg.what = 8;
                msg.obj = response;
                deleteHandler.sendMessage(msg);
            } catch (AppException e) {
                e.printStackTrace();
                msg.what = 9;
                deleteHandler.sendMessage(msg);
            } catch (ServerException e) {
                e.printStackTrace();
                msg.what = 9;
                deleteHandler.sendMessage(msg);
            }

        }
    }
}
