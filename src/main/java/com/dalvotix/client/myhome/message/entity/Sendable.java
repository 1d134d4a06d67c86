package com.dalvotix.client.myhome.message.entity;

/**
 * Description: 创建评论、回复操作的必要条件
 */

public interface Sendable {

    /**
     * 回复所在对象id
     */
    String getRootId();
    /**
     * 回复根类型
     */
    String getRootKind();

    /**
     * 对回复操作所在评论id
     */
    String getCommentId();

    /**
     * 对回复 评论发起人id
     */
    String getCommentUserId();

    /**
     * 回复id
     */
    String getReplyId();
    /**
     *被回复人id
     */

    String getReplyUserId();
    /**
     * 拥有者id
     */
    int getRootOwnerUserId();
}
