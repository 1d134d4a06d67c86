/*
 * Keeps the in-memory comment data of an MV detail page in step with user actions: liking, adding
 * and deleting comments and replies, and adjusting count strings. Each mutator scans both the
 * hot-comment list and the normal comment list, changes the first match in each, and finishes with
 * notifyDataSetChanged on the passed adapter, so the whole list rebinds. An id present in both
 * lists is therefore changed in both. removeCommentFromAdapter and removeReply also inspect the
 * comment held by MvDetailAdapter and post a CurrentCommentEvent on the default EventBus when it
 * is affected.
 */
package com.dalvotix.client.mv.support;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.mv.ui.adapter.MvDetailAdapter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.play.CommentRequest;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

public class CommentListHelper {

    /**
     * Flips isPraise on the matching comment and queues the task "like" + id or "unlike" + id when
     * taskManager is non-null. An id found in both lists runs the task once per list. For example,
     * isPraise false and count 5 give the task "like" + id, userId set to the current user, count
     * 6 and isPraise true.
     */
    public static void togglePraise(DelayedTaskManager taskManager, CommentEntity data, RecyclerView.Adapter adapter, String commentId) {
        for (int i = 0; i < data.getHotComments().size(); i++) {
            if (data.getHotComments().get(i).getId().equals(commentId)) {
                boolean state = data.getHotComments().get(i).isPraise();
                if (state) {
                    if (taskManager != null) {
                        taskManager.runTask("unlike" + commentId);
                    }
                    // On unlike, userId is emptied and the count drops by one. No floor is
                    // applied, so a count of 0 becomes -1.
                    data.getHotComments().get(i).setUserId("");
                    data.getHotComments().get(i).setPraiseCount(data.getHotComments().get(i).getPraiseCount() - 1);
                } else {
                    if (taskManager != null) {
                        taskManager.runTask("like" + commentId);
                    }
                    data.getHotComments().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    data.getHotComments().get(i).setPraiseCount(data.getHotComments().get(i).getPraiseCount() + 1);
                }
                data.getHotComments().get(i).setIsPraise(!state);
                // Only the first match in the hot list is changed, and the normal list is searched
                // independently afterwards.
                break;
            }
        }
        for (int i = 0; i < data.getCommentses().size(); i++) {
            if (data.getCommentses().get(i).getId().equals(commentId)) {
                boolean state = data.getCommentses().get(i).isPraise();
                if (state) {
                    if (taskManager != null) {
                        taskManager.runTask("unlike" + commentId);
                    }
                    data.getCommentses().get(i).setUserId("");
                    data.getCommentses().get(i).setPraiseCount(data.getCommentses().get(i).getPraiseCount() - 1);
                } else {
                    if (taskManager != null) {
                        taskManager.runTask("like" + commentId);
                    }
                    data.getCommentses().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    data.getCommentses().get(i).setPraiseCount(data.getCommentses().get(i).getPraiseCount() + 1);
                }
                data.getCommentses().get(i).setIsPraise(!state);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Parsing failures, including null, print the stack trace and give "0". Examples: "5" gives
     * "4", "0" gives "0" after clamping -1, and "abc" gives "0".
     */
    public static String decrementCount(String passbookNum) {
        Long result;
        try {
            result = Long.parseLong(passbookNum);
            result -= 1;
        } catch (Exception e) {
            e.printStackTrace();
            result = 0L;
        }
        // The clamp keeps the result at 0 or above after the decrement.
        result = result < 0 ? 0 : result;
        return "" + result;
    }

    /**
     * Unparsable input gives "1", as if counting up from zero. For example, "9" gives "10" and ""
     * gives "1".
     */
    public static String incrementCount(String passbookNum) {
        Long result = 0L;
        try {
            result = Long.parseLong(passbookNum);
            result += 1;
        } catch (Exception e) {
            e.printStackTrace();
            result = 1L;
        }
        return "" + result;
    }

    /**
     * Removes the first comment with this id from each list. A comment with a null id in either
     * list would throw a NullPointerException at equals.
     */
    public static void removeCommentFromAdapter(CommentEntity data, MvDetailAdapter adapter, String commentId) {
        for (int i = 0; i < data.getHotComments().size(); i++) {
            if (data.getHotComments().get(i).getId().equals(commentId)) {
                data.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < data.getCommentses().size(); i++) {
            if (data.getCommentses().get(i).getId().equals(commentId)) {
                data.getCommentses().remove(i);
                break;
            }
        }
        if (adapter.getComments() != null && adapter.getComments().getId().equals(commentId)) {
            // The event is posted before setComments(null), so it still carries the removed
            // comment. The code 1 distinguishes it from the reply-removal event, which uses 2.
            EventBus.getDefault().post(new CurrentCommentEvent(1, adapter.getComments()));
            adapter.setComments(null);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Matching is on content text, so only the first comment per list with equal text is removed,
     * even when several share it.
     */
    public static void removeCommentByContent(CommentEntity data, RecyclerView.Adapter adapter, String content) {
        for (int i = 0; i < data.getHotComments().size(); i++) {
            if (data.getHotComments().get(i).getContent().equals(content)) {
                data.getHotComments().remove(i);
                break;
            }
        }
        for (int i = 0; i < data.getCommentses().size(); i++) {
            if (data.getCommentses().get(i).getContent().equals(content)) {
                data.getCommentses().remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public static void addComment(CommentEntity data, RecyclerView.Adapter adapter, Comments comments) {
        // Without a loaded UserSign, the comment is dropped: it is not added and the adapter is
        // not notified.
        UserSign sign = ToolUtils.loadObjectFromFile(MyApplication.getContext(), "");
        if (sign == null) {
            return;
        }
        comments.setUser(sign.getUser());
        // New comments go to index 0 of the normal list only, never to the hot list.
        data.getCommentses().add(0, comments);
        adapter.notifyDataSetChanged();
    }

    /**
     * A non-empty replyId removes just that reply from the matching comment. A null or empty
     * replyId removes the whole comment.
     */
    public static void removeCommentOrReply(CommentEntity data, RecyclerView.Adapter adapter, CommentRequest commentRequest) {
        String commentId = commentRequest.getCommentId();
        String replyId = commentRequest.getReplyId();
        for (int i = 0; i < data.getHotComments().size(); i++) {
            if (data.getHotComments().get(i).getId().equals(commentId)) {
                if (!TextUtils.isEmpty(replyId)) {
                    for (int j = 0; j < data.getHotComments().get(i).getReplys().size(); j++) {
                        if (data.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                            data.getHotComments().get(i).getReplys().remove(j);
                            break;
                        }
                    }
                } else {
                    data.getHotComments().remove(i);
                }
            }
        }
        for (int i = 0; i < data.getCommentses().size(); i++) {
            if (data.getCommentses().get(i).getId().equals(commentId)) {
                if (!TextUtils.isEmpty(replyId)) {
                    for (int j = 0; j < data.getCommentses().get(i).getReplys().size(); j++) {
                        if (data.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                            data.getCommentses().get(i).getReplys().remove(j);
                            break;
                        }
                    }
                } else {
                    data.getCommentses().remove(i);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 二级评论发布成功之后，更新一级评论或二级评论的数据
     */
    public static void addReply(CommentEntity data, RecyclerView.Adapter adapter, Replys replys) {
        KGLog.d("更新二级评论");
        // loadObjectFromFile is called twice. A null result leaves the reply without a user
        // instead of aborting, unlike addComment.
        replys.setUser(ToolUtils.loadObjectFromFile(MyApplication.getContext(), "") != null ? ToolUtils.loadObjectFromFile(MyApplication.getContext(), "").getUser() : null);
        for (int i = 0; i < data.getHotComments().size(); i++) {
            // The reply is appended at the end of the matching comment's reply list, located
            // through replys.getCommentId().
            if (data.getHotComments().get(i).getId().equals(replys.getCommentId())) {
                data.getHotComments().get(i).getReplys().add(replys);
                break;
            }
        }
        for (int i = 0; i < data.getCommentses().size(); i++) {
            if (data.getCommentses().get(i).getId().equals(replys.getCommentId())) {
                data.getCommentses().get(i).getReplys().add(replys);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 二级评论删除成功之后，更新一级评论或二级评论的数据
     */
    public static void removeReply(CommentEntity data, MvDetailAdapter adapter, CommentRequest commentRequest) {
        // Unlike removeCommentOrReply, the whole comment is never removed, even when replyId is
        // empty.
        String commentId = commentRequest.getCommentId();
        String replyId = commentRequest.getReplyId();
        for (int i = 0; i < data.getHotComments().size(); i++) {
            if (data.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < data.getHotComments().get(i).getReplys().size(); j++) {
                    if (data.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        data.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < data.getCommentses().size(); i++) {
            if (data.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < data.getCommentses().get(i).getReplys().size(); j++) {
                    if (data.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        data.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }

        // The reply is also removed from adapter.getComments(). If that object is the same
        // instance as a list entry, the reply is already gone, no match is found and no event is
        // posted.
        if (adapter.getComments() != null && adapter.getComments().getId().equals(commentId)) { // 删除二级评论，刷新
            for (int i = 0; i < adapter.getComments().getReplys().size(); i++) {
                if (adapter.getComments().getReplys().get(i).getReplyId().equals(replyId)) {
                    adapter.getComments().getReplys().remove(i);
                    // Code 2 is posted only after a reply was actually removed from the adapter's
                    // comment.
                    EventBus.getDefault().post(new CurrentCommentEvent(2, adapter.getComments()));
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
