/*
 * Holds an integer code and an optional message, both set only through the constructors; the
 * one-argument constructor leaves the message null.
 */
package com.dalvotix.client.login.onekey.a;

public class ResultCode {
    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public ResultCode(int code) {
        this.code = code;
    }

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
