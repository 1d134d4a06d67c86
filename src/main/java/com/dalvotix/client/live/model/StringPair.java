/*
 * A plain mutable holder for two strings, both set by the constructor.
 */
package com.dalvotix.client.live.model;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String _first, String _second) {
        first = _first;
        second = _second;
    }
}
