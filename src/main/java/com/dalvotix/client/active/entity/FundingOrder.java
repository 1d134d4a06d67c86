package com.dalvotix.client.active.entity;

/**
 * One order of the joined-crowdfunding list, read with Gson.
 */
public class FundingOrder {
    private String orderid;
    private String itemname;

    public String getOrderid() {
        return orderid;
    }

    public String getItemname() {
        return itemname;
    }
}
