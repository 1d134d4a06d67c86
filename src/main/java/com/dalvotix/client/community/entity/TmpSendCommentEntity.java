/*
 * Holds a comment list's scroll state (first visible position and top offset), a position, whether
 * a comment was sent, and replies queued for deletion.
 */
package com.dalvotix.client.community.entity;

import java.util.ArrayList;

/**
 * 保存评论列表位置
 */

public class TmpSendCommentEntity {
    private int firstVisiblePosition;
    private int top;
    //是否发出了评论
    public boolean isSendComent = false;
    public int position;
    /**
     * Created with the object and handed out by reference, so callers add to and clear this same
     * list. Being public, it can still be replaced.
     */
    public ArrayList<CmyReplyEntity> willDelList = new ArrayList<>();

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    public void setFirstVisiblePosition(int firstVisiblePosition) {
        this.firstVisiblePosition = firstVisiblePosition;
    }

    public int getTop() {
        return top;
    }

    public ArrayList<CmyReplyEntity> getWillDelList() {
        return willDelList;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isSendComent() {
        return isSendComent;
    }

    public void setSendComent(boolean sendComent) {
        isSendComent = sendComent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
