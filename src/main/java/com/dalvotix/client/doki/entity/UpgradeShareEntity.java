package com.dalvotix.client.doki.entity;

/**
 * The share card that comes with a medal level-up in the sign-in reply: its QR code.
 */
public class UpgradeShareEntity {
    private String qr_code;

    public String getQr_code() {
        return qr_code;
    }
}
