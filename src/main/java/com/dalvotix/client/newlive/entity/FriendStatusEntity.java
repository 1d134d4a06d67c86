/*
 * Holds a single boolean flag exposed through a getter and setter.
 */
package com.dalvotix.client.newlive.entity;

public class FriendStatusEntity {

    private boolean AtnFlag;

    public boolean isAtnFlag() {
        return AtnFlag;
    }

    public void setAtnFlag(boolean AtnFlag) {
        this.AtnFlag = AtnFlag;
    }
}
