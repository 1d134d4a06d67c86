package com.dalvotix.client.myhome.entity;

/**
 * 礼物墙等级
 */
public class GiftWallRankEntity {
}
