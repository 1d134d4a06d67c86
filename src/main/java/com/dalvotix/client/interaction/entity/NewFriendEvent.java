package com.dalvotix.client.interaction.entity;

/**
 * 好友请求更新Event
 */

public class NewFriendEvent {
}
