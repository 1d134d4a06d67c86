/*
 * Serializable holder for a generic API result with success flag, message, data, code and count.
 * It has getters only for success and message, setters for every field but count, and a toString
 * that prints all five fields.
 */
package com.dalvotix.client.play;

import java.io.Serializable;

/***
 *
 * 接口返回通用数据
 *
 */
public class TipsResult implements Serializable {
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
        // String concatenation prints a null message or data as "null", so this never throws on
        // unset fields.
        return "TipsObjectToUI [isSuccess=" + success + ", message=" + message
                + ", data=" + data + ", code=" + code + ",count=" + count  + "]";
    }
}
