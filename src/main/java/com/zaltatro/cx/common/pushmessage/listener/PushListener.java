/*
 * Contract for a push client: init and start set it up with the application, and the remaining
 * methods are callbacks for connection changes, tag and alias updates, and received message extras
 * passed as a string.
 */
package com.zaltatro.cx.common.pushmessage.listener;

import android.app.Application;
import android.content.Context;

import java.util.Set;

public interface PushListener {

    void init(PushListener pub, Application application, boolean enableSwitch);

    void start(Application application);

    void onTagsSet(Context context, Set<String> stringSet);

    void onConnect(Context context);

    void onAliasSet(Context context, String userId);

    void onAliasUnset(Context context, String userId);

    void onMessageReceived(Context context, String extras);

    void onDisconnect(Context context);

}
