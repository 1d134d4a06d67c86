/*
 * Mutable pair of share text and an int type, unset by default.
 */
package com.dalvotix.client.find.FriendsRelationship.event;

public class ShareContent {

    public String text;
    public int type;
}
