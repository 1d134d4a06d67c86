/*
 * Pairs a name with a number. The constructor stores its num argument in number.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

public class PhoneInfo {
    public String name;
    public String number;

    /**
     * Both values are stored as given, null included; nothing is trimmed or checked.
     */
    public PhoneInfo(String name, String num) {
        this.name = name;
        this.number = num;
    }
}
