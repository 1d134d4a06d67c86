/*
 * Holds an account balance amount, which has a getter and no setter.
 */
package com.dalvotix.client.live.model;

/**
 * 账户余额信息.
 */
public class Balance {
    private double amount;

    /** 账户余额. */
    public double getAmount() {
        return amount;
    }
}
