/*
 * Holds one pending comment and can be serialized. The constructor fixes the item it is posted
 * under, while setComment, setReplyId and setReplyUser add an optional reply target.
 * CommentCreator reads these getters to build its request body, and the overriding getters also
 * serve the Deleteable and Sendable interfaces.
 */
package com.dalvotix.client.play;

import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.message.entity.Deleteable;
import com.dalvotix.client.myhome.message.entity.Sendable;

import java.io.Serializable;

public class CommentRequest implements Deleteable, Sendable, Serializable {
    private String rootId;
    private String rootKind;
    private int rootOwnerUserId;
    private String commentId;
    private String commentUserId;
    private String content;
    private String sign;
    private String replyId;
    /**
     * Together with a non-null commentId, a user whose id is above zero makes CommentCreator send
     * this as a reply rather than a top-level comment.
     */
    private User replyUser;

    public CommentRequest(String rootId, String rootKind, int rootOwnerUserId) {
        this.rootId = rootId;
        this.rootKind = rootKind;
        this.rootOwnerUserId = rootOwnerUserId;
    }

    @Override
    public String getReplyId() {
        return replyId;
    }

    @Override
    public String getReplyUserId() {
        // Gives the reply user's id as decimal text, e.g. id 42 yields "42", and an empty string
        // when no reply user is set.
        if (null != replyUser)
            return "" + replyUser.getId();
        return "";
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

    @Override
    public String getRootId() {
        return rootId;
    }

    @Override
    public String getRootKind() {
        return rootKind;
    }

    @Override
    public String getCommentId() {
        return commentId;
    }

    /**
     * Sets the replied-to comment and its author in one call; setCommentUserId can later change
     * only the author.
     */
    public void setComment(String commentId, String commentUserId) {
        this.commentId = commentId;
        this.commentUserId = commentUserId;
    }

    @Override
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

    @Override
    public int getRootOwnerUserId() {
        return rootOwnerUserId;
    }

    public void setRootOwnerUserId(int rootOwnerUserId) {
        this.rootOwnerUserId = rootOwnerUserId;
    }

    @Override
    public String toString() {
        // Lists every field; unset fields print as null and replyUser uses its own toString.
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
