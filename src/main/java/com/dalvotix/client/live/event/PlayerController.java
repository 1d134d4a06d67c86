package com.dalvotix.client.live.event;

/**
 * The result of a live room's recharge check (RechargeChecker): -1 the room is not paid for,
 * 0 it needs no payment, 1 it is paid for.
 */
public class PlayerController {
    public final int resultCode;

    public PlayerController(int resultCode) {
        this.resultCode = resultCode;
    }
}
