package com.dalvotix.client.live.entity;

/**
 * Who a gift is for: the receiver's id and name (the room's host unless another user is picked).
 */
public class GiftInfo {
    public final int receiverId;
    public final String receiverName;

    public GiftInfo(int receiverId, String receiverName) {
        this.receiverId = receiverId;
        this.receiverName = receiverName;
    }
}
