/*
 * Public-field holder for a gift wall result: a count, two double totals, the fan list and the
 * current user's own entry. Only the list and the user have accessors.
 */
package com.dalvotix.client.myhome.visitor.entity;

import java.util.ArrayList;

public class GiftWallFansParse {
    public int sum;
    public double dd_sum;
    public double gd_sum;
    public ArrayList<GiftWallFans> giftWallFanses;
    public GiftWallFans user;

    public ArrayList<GiftWallFans> getGiftWallFanses() {
        return giftWallFanses;
    }

    public void setGiftWallFanses(ArrayList<GiftWallFans> giftWallFanses) {
        this.giftWallFanses = giftWallFanses;
    }

    public GiftWallFans getUser() {
        return user;
    }

    public void setUser(GiftWallFans user) {
        this.user = user;
    }
}
