/*
 * Public id, held as a string, and screen_name fields, both null until set.
 */
package com.dalvotix.client.find.FriendsRelationship.entity;

public class SinaUser {

    public String id;
    public String screen_name;
}
