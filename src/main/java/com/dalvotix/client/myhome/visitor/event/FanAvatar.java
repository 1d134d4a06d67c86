/*
 * Holds one avatar image URL for a fan entry.
 */
package com.dalvotix.client.myhome.visitor.event;

public class FanAvatar {

    public String avatarUrl;
}
