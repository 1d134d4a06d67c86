package com.dalvotix.client.community.event;

/**
 * Posted on EventBus by ManageActionDialog's filter option: ownerOnly true shows only the
 * poster's replies, false shows all of them.
 */
public class PostViewOnlyEvent {
    public boolean ownerOnly;
}
