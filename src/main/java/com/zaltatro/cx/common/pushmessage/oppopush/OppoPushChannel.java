/*
 * Connects the Heytap push SDK to the PushListener interface, but only for registration. init asks
 * RomUtils2 whether Heytap push is usable; if so, it loads and checks the app key and secret and
 * builds the OppoRegisterCallback. start then registers with those values. When that check returns
 * false both methods do nothing and registerCallback stays null. Tag, alias, connect and message
 * callbacks are empty.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.zaltatro.cx.common.res.strings.Resources2;
import com.zaltatro.cx.common.pushmessage.listener.PushListener;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;
import com.zaltatro.cx.common.pushmessage.rom.RomUtils2;

import java.util.Set;

public class OppoPushChannel implements PushListener {

    private boolean debug = false;

    private OppoRegisterCallback registerCallback;
    private PushResultCallback resultCallback;

    private String appSecret;
    private String appKey;
    private boolean pushEnabled;

    @Override
    public void init(PushListener listener, Application context, boolean debug) {
        // The flag is computed before any resource is read, so when it is false, missing key
        // resources never throw.
        this.pushEnabled = RomUtils2.initHeytapPush(context, debug);
        this.debug = debug;
        if (pushEnabled) {
            appSecret = context.getResources().getString(Resources2.StringIds.oppo_push_app_secret);
            appKey = context.getResources().getString(Resources2.StringIds.oppo_push_app_key);
            // As in the Xiaomi channel, the literal text null counts as unset.
            if (TextUtils.isEmpty(appSecret) || appSecret.equals("null")) {
                throw new IllegalArgumentException("请先配置appSecret");
            }
            if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
                throw new IllegalArgumentException("请先配置appKey");
            }
            // The callback gets the application context, which it later uses to send the
            // registration broadcast.
            registerCallback = new OppoRegisterCallback(context.getApplicationContext(), isDebug());
            // resultCallback is handed over only if it is already non-null when init runs;
            // assigning it afterwards does not reach registerCallback.
            if (resultCallback != null) {
                registerCallback.setCallback(resultCallback);
            }
        }
    }

    public boolean isDebug() {
        return debug;
    }

    @Override
    public void start(Application context) {
        // Must follow init: if push is disabled, or init has not run, pushEnabled is false and
        // registration is skipped.
        if (pushEnabled) {
            HeytapPushManager.register(context.getApplicationContext(), appKey, appSecret, registerCallback);
            if (isDebug()) {
                Log.d("OppoPushManager", "registerPush");
            }
        }
    }

    @Override
    public void onTagsSet(Context context, Set<String> tags) {

    }

    @Override
    public void onConnect(Context context) {

    }

    @Override
    public void onAliasSet(Context context, String alias) {

    }

    @Override
    public void onAliasUnset(Context context, String alias) {

    }

    @Override
    public void onMessageReceived(Context context, String s) {

    }

    @Override
    public void onDisconnect(Context context) {

    }
}
