package com.dalvotix.client.doki.entity;

/**
 * The sign-in share card of the sign-in reply: QR code, the board rank reached and its time.
 */
public class TaggetShareEntity {
    private String qr_code;
    private String num;
    private String time;

    public String getQr_code() {
        return qr_code;
    }

    public String getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }
}
