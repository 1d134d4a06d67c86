package com.dalvotix.client.entity;

/**
 * The answer of one of the older api calls: status code (200 is success), message, the data
 * part as JSON text, the total count of a list and a single value.
 */
public class ApiResult {
    private final int code;
    private final String message;
    private final String data;
    private final int total;
    private final String value;

    public ApiResult(int code, String message, String data, int total, String value) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.total = total;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public String getValue() {
        return value;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
