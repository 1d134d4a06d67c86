/*
 * Mutable wrapper around a single public string value.
 */
package com.dalvotix.client.mv.model;

public class MvTextHolder {
    public MvTextHolder(String value) {
        this.value = value;
    }

    public String value;
}
