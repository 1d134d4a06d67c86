/*
 * Event with a fixed int code and an optional value; ZhiMaActivity posts code 1 on EventBus after
 * certification succeeds.
 */
package com.dalvotix.client.certify.b;

public class CertifyEvent<T> {

    private T value;

    private int code;

    public CertifyEvent(int code){
        this.code=code;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public int getCode() {
        return code;
    }
}
