package com.dalvotix.client.live.logic;

/**
 * The result of the recharge guide (RechargeGuide): 1 the recharge screen was opened, 0 it was not.
 */
public class RechargeResult {
    public final int resultCode;

    public RechargeResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
