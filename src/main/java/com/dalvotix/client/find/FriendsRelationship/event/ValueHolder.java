/*
 * Public int code set at construction, plus text that starts null.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class ValueHolder {
    public int code;
    public String text;

    public ValueHolder(int code) {
        this.code = code;
    }
}
