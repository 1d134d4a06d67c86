/*
 * Holds an integer status code and an optional message that are read through getters only; the
 * one-argument constructor leaves the message null.
 */
package com.dalvotix.client.login.onekey.event;

public class StatusInfo {
    private int code;
    private String message;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public StatusInfo(int code) {
        this.code = code;
    }
    public StatusInfo(int code,String message) {
        this.code = code;
        this.message = message;
    }
}
