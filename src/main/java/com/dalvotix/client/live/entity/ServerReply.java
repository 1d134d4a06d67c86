/*
 * Holds the server's answer about the user's bound mobile number: whether the request succeeded,
 * its message and error code, and the number itself. It is a plain holder whose getters and
 * setters store and return the fields unchanged.
 */
package com.dalvotix.client.live.entity;

/**
 * The server's answer about the user's bound mobile number.
 */
public class ServerReply {
    private boolean success;
    private String message;
    private int errorCode;
    private String mobile;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
