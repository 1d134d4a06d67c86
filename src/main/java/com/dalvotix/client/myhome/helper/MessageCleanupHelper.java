package com.dalvotix.client.myhome.helper;

import com.dalvotix.client.MyApplication;

/**
 * Drops the messages the app keeps in memory (MyApplication's message cache), so the message
 * screens load them afresh the next time they are shown.
 */
public class MessageCleanupHelper {

    public static void cleanup() {
        MyApplication.getInstance().messageCache.clear();
    }
}
