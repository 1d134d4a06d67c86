/*
 * Mutable holder for one collected count, set through setCollectedNum.
 */
package com.dalvotix.client.push.entity;

public class CollectionEvent {
    public int collectedNum;

    public void setCollectedNum(int collectedNum) {
        this.collectedNum = collectedNum;
    }
}
