package com.dalvotix.client.live.event;

/**
 * The result of buying a live room's ticket (GiftPurchase): 1 bought, -5 the balance is too low,
 * -4 the purchase failed.
 */
public class LivePanelController {
    public final int resultCode;

    public LivePanelController(int resultCode) {
        this.resultCode = resultCode;
    }
}
