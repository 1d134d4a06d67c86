/*
 * Carries a type that is TYPE_SHOW_RED_TIP or TYPE_UPDATE_RED, plus an optional total string. The
 * action field defaults separately to TYPE_SHOW_RED_TIP, and the constructor never changes it.
 */
package com.dalvotix.client.push.entity;

public class NewFriendsRedTipEvent {

    public static final int TYPE_SHOW_RED_TIP = 1;
    public static final int TYPE_UPDATE_RED = 2;
    public int action = TYPE_SHOW_RED_TIP;


    public int type;
    public String total;

    /**
     * @param type 是更新红点还是展示红点 {@link #TYPE_SHOW_RED_TIP}, {@link #TYPE_UPDATE_RED}
     */
    public NewFriendsRedTipEvent(int type) {
        this.type = type;
    }
}
