package com.dalvotix.client.myhome.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A recharge option of the wallet/bean pages, parsed with Gson: the price paid, the amount it
 * buys (sent under the key "new") and the bonus shown beside it.
 */
public class BePayBean implements Serializable {
    private int price;
    @SerializedName("new")
    private int newX;
    private int comments;

    public int getPrice() {
        return price;
    }

    public int getNewX() {
        return newX;
    }

    public int getComments() {
        return comments;
    }
}
