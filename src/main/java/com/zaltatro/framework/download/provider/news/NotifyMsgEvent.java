/*
 * Pairs a message text with a type code, either 1 or 2, as named by the constants below.
 */
package com.zaltatro.framework.download.provider.news;

public class NotifyMsgEvent {
    public static final int TYPE_SHOW_DIALOG = 1;
    public static final int TYPE_SHOW_MSG = 2;
    public String msg;
    public int type;

    public NotifyMsgEvent(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }
}
