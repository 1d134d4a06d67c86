package com.dalvotix.client.myhome.message.entity;

/**
 * Description: 删除评论、回复操作的必要条件
 */

public interface Deleteable{

    /**
     * 评论根id
     */
    String getRootId();

    /**
     * 评论类型
     */
    String getRootKind();

    /**
     * 回复所在评论id
     */
    String getCommentId();

    /**
     * 评论发起人
     */
    String getCommentUserId();

    /**
     * 回复id
     */
    String getReplyId();

    /**
     * 回复发起人
     */
    String getReplyUserId();
    /**
     * 拥有者id
     */
    int getRootOwnerUserId();
}
