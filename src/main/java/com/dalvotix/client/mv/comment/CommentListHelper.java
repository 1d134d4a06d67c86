/*
 * Static helpers that keep a comment page's in-memory lists in step with user actions: removing
 * comments or replies, toggling praise, adding comments and replies, and stepping count strings.
 * The mutating methods edit the hot list and the ordinary list of a CommentEntity one after the
 * other, since the same comment can sit in both, then call notifyDataSetChanged once on the
 * adapter passed in so the view redraws from the changed data. The MvDetailAdapter variants also
 * update that adapter's current comment and post a CurrentCommentEvent so subscribers see the
 * change.
 */
package com.dalvotix.client.mv.comment;

import android.support.v7.widget.RecyclerView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.mv.ui.adapter.MvDetailAdapter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.play.ReplyParams;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.ums.DelayedTaskManager;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

/**
 * 评论列表页面的工具类，封装对数据的操作
 */

public class CommentListHelper {

    /**
     * 从列表中移除评论
     */
    public static void removeCommentFromAdapter(CommentEntity entity, MvDetailAdapter adapter, String id) {
        // Only the first hot comment with this id is removed; the break ends the scan right after
        // remove, so the shifted indices are never walked.
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(id)) {
                entity.getHotComments().remove(i);
                break;
            }
        }

        // The same id is searched again in the ordinary list, because a comment can appear there
        // as well as among hot comments.
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(id)) {
                entity.getCommentses().remove(i);
                break;
            }
        }

        // When the deleted comment is the adapter's current one, the event with code 1 is posted
        // before the reference is cleared, so subscribers still receive the comment object.
        if (adapter.getComments() != null && adapter.getComments().getId().equals(id)) {
            EventBus.getDefault().post(new CurrentCommentEvent(1, adapter.getComments()));
            adapter.setComments(null);
        }
        // A single notify after both lists and the current comment have changed redraws everything
        // at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * 把回复评论从列表中移除
     */
    public static void removeReplyFromLists(CommentEntity entity, RecyclerView.Adapter adapter, ReplyParams params) {
        final String commentId = params.getCommentId();
        final String replyId = params.getReplyId();
        // The outer loop has no break, so every comment with commentId is visited, and each loses
        // the first reply whose id equals replyId.
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < entity.getHotComments().get(i).getReplys().size(); j++) {
                    if (entity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        entity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < entity.getCommentses().get(i).getReplys().size(); j++) {
                    if (entity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        entity.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        // This variant takes a plain RecyclerView.Adapter, so it never touches a current comment
        // or posts an event; removeReplyFromAdapter does both.
        adapter.notifyDataSetChanged();
    }

    /**
     * 从列表和当前评论中移除对某个评论的回复
     */
    public static void removeReplyFromAdapter(CommentEntity entity, MvDetailAdapter adapter, ReplyParams params) {
        final String commentId = params.getCommentId();
        final String replyId = params.getReplyId();
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(commentId)) {
                for (int j = 0; j < entity.getHotComments().get(i).getReplys().size(); j++) {
                    if (entity.getHotComments().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        entity.getHotComments().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(commentId)) {
                for (int j = 0; j < entity.getCommentses().get(i).getReplys().size(); j++) {
                    if (entity.getCommentses().get(i).getReplys().get(j).getReplyId().equals(replyId)) {
                        entity.getCommentses().get(i).getReplys().remove(j);
                        break;
                    }
                }
            }
        }
        // The same pruning is applied to the adapter's current comment, and the event with code 2
        // is posted only when a reply was actually found and removed there.
        if (adapter.getComments() != null && adapter.getComments().getId().equals(commentId)) {
            for (int i = 0; i < adapter.getComments().getReplys().size(); i++) {
                if (adapter.getComments().getReplys().get(i).getReplyId().equals(replyId)) {
                    adapter.getComments().getReplys().remove(i);
                    EventBus.getDefault().post(new CurrentCommentEvent(2, adapter.getComments()));
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 根据评论内容移除评论。
     */
    public static void removeCommentByContent(CommentEntity entity, RecyclerView.Adapter adapter, String content) {
        // Matching uses equals on the text, so the first comment in each list with identical
        // content is removed, whoever wrote it.
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getContent().equals(content)) {
                entity.getHotComments().remove(i);
                break;
            }
        }

        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getContent().equals(content)) {
                entity.getCommentses().remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses the string as a long and adds one, for example "41" gives "42"; any input that fails
     * to parse, such as null, "" or "abc", gives "1".
     */
    public static String increaseCount(String str) {
        Long count;
        try {
            count = Long.parseLong(str) + 1;
        } catch (Exception e) {
            e.printStackTrace();
            count = 1l;
        }
        return String.valueOf(count);
    }

    /**
     * Subtracts one and floors the result at zero: "5" gives "4", "0" and "-3" both give "0", and
     * unparsable input gives "0".
     */
    public static String decreaseCount(String str) {
        Long count;
        try {
            count = Long.parseLong(str) - 1;
        } catch (Exception e) {
            e.printStackTrace();
            count = 0l;
        }
        return String.valueOf(count <= 0 ? 0 : count);
    }

    /**
     * 切换评论列表中评论的赞状态
     */
    public static void togglePraise(DelayedTaskManager runner, CommentEntity entity, RecyclerView.Adapter adapter, String commentId) {
        // The stored isPraise flag decides the direction; the runner receives "like" or "unlike"
        // followed by the comment id, and when runner is null only the local state changes.
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(commentId)) {
                boolean isPraise = entity.getHotComments().get(i).isPraise();
                if (isPraise) {
                    if (runner != null)
                        runner.runTask("unlike" + commentId);

                    // Unpraising clears the user id to an empty string and lowers the count by
                    // one, so a count of 3 becomes 2.
                    entity.getHotComments().get(i).setUserId("");
                    entity.getHotComments().get(i).setPraiseCount(entity.getHotComments().get(i).getPraiseCount() - 1);
                } else {
                    if (runner != null)
                        runner.runTask("like" + commentId);
                    // Praising stores the current user's id as a string and raises the count, so 3
                    // becomes 4.
                    entity.getHotComments().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    entity.getHotComments().get(i).setPraiseCount(entity.getHotComments().get(i).getPraiseCount() + 1);
                }
                // The flag is flipped after the count changes, and the break limits the toggle to
                // the first hot comment with this id.
                entity.getHotComments().get(i).setIsPraise(!isPraise);
                break;
            }
        }

        // The ordinary list is toggled on its own; a comment present in both lists therefore sends
        // its like or unlike task to the runner twice.
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(commentId)) {
                boolean isPraise = entity.getCommentses().get(i).isPraise();
                if (isPraise) {
                    if (runner != null)
                        runner.runTask("unlike" + commentId);
                    entity.getCommentses().get(i).setUserId("");
                    entity.getCommentses().get(i).setPraiseCount(entity.getCommentses().get(i).getPraiseCount() - 1);
                } else {
                    if (runner != null)
                        runner.runTask("like" + commentId);
                    entity.getCommentses().get(i).setUserId(String.valueOf(UserApi.getUserId()));
                    entity.getCommentses().get(i).setPraiseCount(entity.getCommentses().get(i).getPraiseCount() + 1);
                }
                entity.getCommentses().get(i).setIsPraise(!isPraise);
                break;
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * 往列表中添加评论
     */
    public static void addComment(CommentEntity entity, RecyclerView.Adapter adapter, Comments comments) {
        // The user is taken from the object that ToolUtils.loadObjectFromFile returns, or set to
        // null when that returns null; the loader is called twice, once for the null test and once
        // to read the user.
        comments.setUser(ToolUtils.loadObjectFromFile(MyApplication.getContext(), "") != null ? ToolUtils.loadObjectFromFile(MyApplication.getContext(), "").getUser() : null);
        // New comments go to index 0 of the ordinary list only, so they show first there and the
        // hot list is left unchanged.
        entity.getCommentses().add(0, comments);
        adapter.notifyDataSetChanged();

    }

    /**
     * 往评论列表中插入回复
     */
    public static void addReply(CommentEntity entity, RecyclerView.Adapter adapter, Replys replys) {
        KGLog.d("更新二级评论");
        // The reply gets its user the same way a new comment does in addComment, with null when
        // nothing is loaded.
        replys.setUser(ToolUtils.loadObjectFromFile(MyApplication.getContext(), "") != null ? ToolUtils.loadObjectFromFile(MyApplication.getContext(), "").getUser() : null);
        // The reply is appended to the end of the reply list of the first matching hot comment; if
        // no comment has this commentId, only the notify runs.
        for (int i = 0; i < entity.getHotComments().size(); i++) {
            if (entity.getHotComments().get(i).getId().equals(replys.getCommentId())) {
                entity.getHotComments().get(i).getReplys().add(replys);
                break;
            }
        }

        // The same reply object is also appended under the matching ordinary comment, so a comment
        // present in both lists shows the new reply in each.
        for (int i = 0; i < entity.getCommentses().size(); i++) {
            if (entity.getCommentses().get(i).getId().equals(replys.getCommentId())) {
                entity.getCommentses().get(i).getReplys().add(replys);
                break;
            }
        }
        adapter.notifyDataSetChanged();

    }
}
