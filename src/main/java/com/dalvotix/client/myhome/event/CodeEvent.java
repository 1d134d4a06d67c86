/*
 * Holds one int code through a getter and setter, and it starts at 0.
 */
package com.dalvotix.client.myhome.event;

public class CodeEvent {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
