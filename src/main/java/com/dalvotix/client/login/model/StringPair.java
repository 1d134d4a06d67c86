/*
 * Plain mutable holder for one string key and one string value.
 */
package com.dalvotix.client.login.model;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
