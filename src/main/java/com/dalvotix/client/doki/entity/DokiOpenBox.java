package com.dalvotix.client.doki.entity;

/**
 * The reward of an opened doki treasure box, read with Gson: y_num is the number of notes won.
 */
public class DokiOpenBox {
    private String y_num;

    public String getY_num() {
        return y_num;
    }
}
