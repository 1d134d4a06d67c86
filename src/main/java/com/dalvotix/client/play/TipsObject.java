/*
 * A Serializable result holder with a success flag, message, code, count and a data object. Only
 * success and message can be read back through getters. data and code can only be set, and count
 * is never assigned in this class. All five fields appear in toString.
 */
package com.dalvotix.client.play;

import java.io.Serializable;

public class TipsObject implements Serializable{
	private static final long serialVersionUID = 1L;

	private boolean success;
    private String message;
    private Object data;
    private int code;
    private int count;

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

    public void setData(Object data) {
        this.data = data;
    }


    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "TipsObjectToUI [isSuccess=" + success + ", message=" + message
                + ", data=" + data+", code="+code+",count="+count + "]";
    }
}
