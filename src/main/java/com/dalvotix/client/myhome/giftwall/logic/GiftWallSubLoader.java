/*
 * Adds nothing to GiftWallCountLoader and behaves exactly like it.
 */
package com.dalvotix.client.myhome.giftwall.logic;

public class GiftWallSubLoader extends GiftWallCountLoader {
    public GiftWallSubLoader(String TAG, LogicCallback logicCallback) {
        super(TAG, logicCallback);
    }


}
