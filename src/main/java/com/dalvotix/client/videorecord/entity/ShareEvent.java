/*
 * Pairs a video id with a share value, both public and set at construction.
 */
package com.dalvotix.client.videorecord.entity;

public class ShareEvent {

    public int mvId;
    public int share;

    public ShareEvent(int mvId, int share) {
        this.mvId = mvId;
        this.share = share;
    }
}
