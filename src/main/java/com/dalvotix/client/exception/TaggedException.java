/*
 * Checked exception with an optional int code and a tag string; code stays 0 unless given, and
 * setTag returns the same exception so tagging can chain onto construction.
 */
package com.dalvotix.client.exception;

/**
 * 提供Tag信息的异常
 */

public class TaggedException extends Exception {
    private int code;            //异常捕获code
    //异常捕获明细
    private String tag;

    public TaggedException(String message) {
        super(message);
    }

    public TaggedException(String message, int code) {
        super(message);
        this.code = code;
    }

    public String getTag() {
        return tag;
    }

    public TaggedException setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public int getCode() {
        return code;
    }

}
