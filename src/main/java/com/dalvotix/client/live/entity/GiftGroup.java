package com.dalvotix.client.live.entity;

/**
 * Where the gifts of a gift store dialog go: the live room and the user who receives them.
 */
public class GiftGroup {
    public int roomId;
    public String userId;
}
