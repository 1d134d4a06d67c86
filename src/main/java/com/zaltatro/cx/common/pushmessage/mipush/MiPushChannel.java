/*
 * Connects the Xiaomi push SDK to the app's PushListener interface. init reads the app ID and key
 * from string resources and rejects missing ones. start then registers with those values and, in
 * debug mode, routes SDK logging to Logcat. The other callbacks map onto topic and alias calls:
 * tag sets subscribe topics, onConnect unsubscribes all current topics, and onMessageReceived and
 * onDisconnect set or blank the alias. The static resultCallback is read by MiMessageReceiver when
 * the register result arrives.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.res.strings.Resources2;
import com.zaltatro.cx.common.pushmessage.listener.PushListener;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Set;

public class MiPushChannel implements PushListener {

    private boolean debug = false;
    /**
     * Static and package-visible so that MiMessageReceiver can report the register result to it
     * without holding this instance. While it is null, the result is not reported.
     */
    static PushResultCallback resultCallback;

    private String appId;
    private String appKey;

    @Override
    public void init(PushListener listener,Application context, boolean debug) {
        this.debug = debug;
        appId = context.getResources().getString(Resources2.StringIds.mi_push_app_id);
        appKey = context.getResources().getString(Resources2.StringIds.mi_push_app_key);
        // The literal text null is rejected along with an empty value, so a resource holding that
        // text is treated as unset.
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }
        if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
            throw new IllegalArgumentException("请先配置appKey");
        }
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void start(Application context) {
        // Relies on init having run first, since appId and appKey are only filled there.
        MiPushClient.registerPush(context, appId, appKey);
        // The logger is installed only if debug was on when start ran, and each log call checks
        // the flag again.
        if (isDebug()) {
            Logger.setLogger(context, new LoggerInterface() {
                @Override
                public void log(String content, Throwable t) {
                    if (isDebug()) {
                        // Every error the SDK logs gets this same prefix, whichever operation
                        // produced it.
                        Log.e("MiPushManager", "setTag err : " + content, t);
                    }
                }

                @Override
                public void log(String content) {
                    if (isDebug()) {
                        Log.d("MiPushManager", "log : " + content);
                    }
                }
            });
        }
    }

    @Override
    public void onTagsSet(Context context, Set<String> tags) {
        // Each non-empty tag is subscribed as a topic through onAliasSet. A null or empty set does
        // nothing.
        if(tags != null && tags.size() > 0){
            for(String tag : tags){
                if(!TextUtils.isEmpty(tag)){
                    onAliasSet(context, tag);
                }
            }
        }
    }

    // Unsubscribes from every topic the device is currently subscribed to.
    @Override
    public void onConnect(Context context) {
        List<String> tags = MiPushClient.getAllTopic(context);
        if(tags != null && tags.size() > 0){
            for(String tag : tags){
                if(!TextUtils.isEmpty(tag)){
                    onAliasUnset(context, tag);
                }
            }
        }
    }

    @Override
    public void onAliasSet(Context context, String alias) {
        MiPushClient.subscribe(context,alias,null);
        if (isDebug()) {
            Log.d("MiPushManager", "设置tag " + alias);
        }
    }

    @Override
    public void onAliasUnset(Context context, String alias) {
        MiPushClient.unsubscribe(context,alias,null);
        if (isDebug()) {
            Log.d("MiPushManager", "解除tag " + alias);
        }
    }

    @Override
    public void onMessageReceived(Context context, String s) {
        // Null or empty strings are skipped, so this path never blanks the alias; onDisconnect is
        // the method that passes an empty one.
        if(!TextUtils.isEmpty(s)){
            MiPushClient.setAlias(context,s,null);
            if (isDebug()) {
                Log.d("MiPushManager", "设置alias " + s);
            }
        }
    }

    @Override
    public void onDisconnect(Context context) {
        // Unlike onMessageReceived, there is no emptiness check here; an empty string is passed
        // directly.
        MiPushClient.setAlias(context, "", null);
        if (isDebug()) {
            Log.d("MiPushManager", "解除alias");
        }
    }
}
