/*
 * Serializable request fields for posting or resending a reply. The root id, kind and owner are
 * fixed by the constructor, while the parent comment, content, sign, reply id and reply user are
 * set afterward. CommentListAdapter fills it for resends and for the reply dialog.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.User;

import java.io.Serializable;

/**
 * 发表回复参数实体，使用有参构造函数，若要设置其他属性，需Set对应的值
 */
public class ReplyParams implements Serializable {

    private String rootId;
    private String rootKind;
    /**
     * The owner id is an int, unlike the other ids, which are strings.
     */
    private int rootOwnerUserId;
    private String commentId;
    private String commentUserId;
    private String content;
    private String sign;
    private String replyId;
    /**
     * Left null when a top-level comment is resent rather than a reply.
     */
    private User replyUser;

    public ReplyParams(String rootId, String rootKind, int rootOwnerUserId) {
        this.rootId = rootId;
        this.rootKind = rootKind;
        this.rootOwnerUserId = rootOwnerUserId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public String getRootId() {
        return rootId;
    }

    public String getRootKind() {
        return rootKind;
    }

    public String getCommentId() {
        return commentId;
    }

    /**
     * Sets the parent comment id and its author together; setCommentUserId can change the author
     * alone.
     */
    public void setCommentsId(String commentsId, String commentUserId) {
        this.commentId = commentsId;
        this.commentUserId = commentUserId;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getRootOwnerUserId() {
        return rootOwnerUserId;
    }

    /**
     * Lists every field, with replyUser printed through its own toString.
     */
    @Override
    public String toString() {
        return "CreateMusic{" +
                "rootId='" + rootId + '\'' +
                ", rootKind='" + rootKind + '\'' +
                ", rootOwnerUserId='" + rootOwnerUserId + '\'' +
                ", commentId='" + commentId + '\'' +
                ", commentUserId='" + commentUserId + '\'' +
                ", content='" + content + '\'' +
                ", sign='" + sign + '\'' +
                ", replyId='" + replyId + '\'' +
                ", replyUser=" + replyUser +
                '}';
    }
}
