package com.dalvotix.client.myhome;

/**
 * How MsgListAdapter shows the old message list. Only the default set exists.
 */
public class MessageListOptions {
    private static final MessageListOptions DEFAULT = new MessageListOptions();

    public static MessageListOptions getDefault() {
        return DEFAULT;
    }
}
