/*
 * Decides whether a user may delete a comment or reply: a null user never may, and otherwise the
 * user must match the comment's from_user_id or the reply's user_id.
 */
package com.dalvotix.client.community.util;

import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.model.User;

/**
 * 评论权限判断工具
 */
public class CommentPermission {

    /**
     * 用户是否为该评论或回复的作者
     */
    public static boolean canDelete(User user, CmyReplyEntity reply, CmyCommentEntity comment) {
        if (user == null) {
            return false;
        }

        boolean isCommentAuthor = comment != null && comment.getFrom_user_id() == user.getId();    // 评论
        if (isCommentAuthor) {
            return true;
        }

        // Reached only when the comment is null or has another author.
        boolean isReplyAuthor = reply != null && reply.getUser_id() == user.getId();   // 回复
        if (isReplyAuthor) {
            return true;
        }
        return false;
    }


}
