/*
 * Holds an int action plus the fixed string constant KEY.
 */
package com.dalvotix.client.push.entity;

public class FundEntity {
    public static final String KEY = "fund_key";
    public int action;

    public FundEntity(int action) {
        this.action = action;
    }
}
