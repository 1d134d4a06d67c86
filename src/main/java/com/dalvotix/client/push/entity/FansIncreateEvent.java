/*
 * Carries two long counts, totalFans and fans, set together by the constructor.
 */
package com.dalvotix.client.push.entity;

public class FansIncreateEvent {

    public long totalFans;
    public long fans;

    public FansIncreateEvent(long totalFans, long fans) {
        this.totalFans = totalFans;
        this.fans = fans;
    }
}
