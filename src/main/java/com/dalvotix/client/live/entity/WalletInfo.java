package com.dalvotix.client.live.entity;

/**
 * The signed-in user's live wallet: gold beans (may have a fraction) and beans; 1 gold bean is
 * worth 1000 beans.
 */
public class WalletInfo {
    public double gold;
    public long beans;

    public double getGold() {
        return gold;
    }

    public long getBeans() {
        return beans;
    }
}
