/*
 * Holds two strings in public, mutable key and value fields.
 */
package com.zaltatro.common.player.minidesk;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
