package com.dalvotix.client.active.entity;

import java.io.Serializable;

/**
 * One crowdfunding purchase to pay for: the item, its unit price and count, the delivery address
 * and the chosen support ("-1" when none), handed between the checkout screens as an extra.
 */
public class FundPayment implements Serializable {
    private int itemId;
    private String itemName;
    private String price;
    private String number;
    private String addressId;
    private String supportId;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getSupportId() {
        return supportId;
    }

    public void setSupportId(String supportId) {
        this.supportId = supportId;
    }
}
