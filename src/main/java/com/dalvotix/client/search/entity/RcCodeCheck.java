package com.dalvotix.client.search.entity;

import java.io.Serializable;

/**
 * The result of checking a scanned QR code (user/VerifyQrCode): status 1 means the code was
 * understood; type 0 is a web login, type 1 a real-name certification for web_user_id.
 */
public class RcCodeCheck implements Serializable {

    private int status;
    private int type;
    private String code;
    private int web_user_id;

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public int getWeb_user_id() {
        return web_user_id;
    }
}
