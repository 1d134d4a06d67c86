/*
 * Event holding a single public boolean flag, isShow, passed in at construction.
 */
package com.dalvotix.client.videorecord.entity;

public class CommentDialogEvent {
    public boolean isShow;
    public CommentDialogEvent(boolean isShow){
        this.isShow = isShow;
    }

}
