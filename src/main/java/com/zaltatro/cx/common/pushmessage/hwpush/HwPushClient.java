/*
 * Wraps the HMS push SDK behind the PushListener interface: init reads the app id from the
 * AGConnect config and decides whether the device supports this push channel, and start fetches a
 * token on a background thread. A fetched token is broadcast inside the app's own package and
 * stored in PushPreferences; HwPushService reuses the same two static helpers when the SDK hands
 * out a refreshed token. The alias callbacks map to topic subscribe and unsubscribe calls. Every
 * callback returns at once when available is false, so init must run before any of them does real
 * work.
 */
package com.zaltatro.cx.common.pushmessage.hwpush;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.zaltatro.cx.common.pushmessage.listener.PushListener;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;
import com.zaltatro.cx.common.pushmessage.core.PushPreferences;
import com.zaltatro.cx.common.pushmessage.rom.RomUtils2;

import java.util.Set;

public class HwPushClient implements PushListener {
    /**
     * Static, so a listener set through any instance is seen by every instance and by the
     * background thread in start; set it before start to receive failure results.
     */
    static PushResultCallback tokenListener;
    private boolean debugMode;
    private String appId;
    /**
     * Stays false until init runs, so every callback that checks it is a no-op on an instance that
     * was never initialised.
     */
    public boolean available = false;
    /**
     * Scope passed to getToken; requestTokenForActivity passes the same literal on its own.
     */
    private String tokenScope = "HCM";

    @Override
    public void init(PushListener pushListener, Application context, boolean logBol) {
        this.debugMode = logBol;
        // The support flag is recorded before the app-id check, so a missing app id still throws
        // even on devices without push support.
        this.available = RomUtils2.isHuaweiPushSupported();
        this.appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        // Rejects both an empty value and the literal text "null", which the config lookup can
        // yield when the key is absent.
        if (TextUtils.isEmpty(this.appId) || this.appId.equals("null")) {
            throw new IllegalArgumentException("请先配置appId");
        }
        Log.i("HWPush", "appId:" + this.appId);
    }

    public void setTokenListener(PushResultCallback listener) {
        tokenListener = listener;
    }

    @Override
    public void start(Application context) {
        // getToken returns the token synchronously, so it runs on a new thread to keep the caller,
        // often the main thread, from blocking.
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(context).getToken(appId, tokenScope);
                    // An empty token is dropped silently: nothing is broadcast, nothing is saved,
                    // and tokenListener is not called.
                    if (!TextUtils.isEmpty(token)) {
                        sendTokenBroadcast(context, token);
                        saveToken(context, token);
                    }
                } catch (ApiException e) {
                    Log.e("HWPush", "get token failed, " + e);
                    if (tokenListener != null) {
                        // A status code of 0 is passed on as available=true and any other code as
                        // false; for example a code of 907135000 gives onResult(false, 907135000).
                        boolean isPushServiceAvailable = e.getStatusCode() == 0;
                        tokenListener.onResult(isPushServiceAvailable, e.getStatusCode());
                    }
                }
            }
        }.start();
    }

    @Override
    public void onTagsSet(Context context, Set<String> tagSet) {
        // Tags, connect, messages and disconnect have no HMS action here; each of these callbacks
        // only does the availability check.
        if (!available) return;
    }

    @Override
    public void onConnect(Context context) {
        if (!available) return;
    }

    @Override
    public void onAliasSet(Context context, String alias) {
        if (!available) {
            return;
        }
        try {
            // The alias is used as a topic name. The listener only logs the outcome later, and the
            // catch only handles exceptions thrown while starting the call, not failures reported
            // through the task.
            HmsMessaging.getInstance(context).subscribe(alias).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i("HWPush", "subscribe topic successfully");
                    } else {
                        Log.e("HWPush", "subscribe topic failed, return value is " + task.getException().getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("HWPush", "subscribe failed, catch exception : " + e.getMessage());
        }
    }

    @Override
    public void onAliasUnset(Context context, String alias) {
        if (!available) {
            return;
        }
        try {
            // Mirrors onAliasSet but calls unsubscribe; the outcome is only logged.
            HmsMessaging.getInstance(context).unsubscribe(alias).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i("HWPush", "subscribe topic successfully");
                    } else {
                        Log.e("HWPush", "subscribe topic failed, return value is " + task.getException().getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("HWPush", "subscribe failed, catch exception : " + e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(Context context, String message) {
        if (!available) return;
    }

    @Override
    public void onDisconnect(Context context) {
        if (!available) return;
    }

    static void saveToken(Context context, String token) {
        // Every path that gets a token overwrites the single "HWToken" entry, so only the latest
        // token is kept.
        PushPreferences.getInstance().putString(context, "HWToken", token);
    }

    /**
     * 主动拉取token
     */
    public static void requestTokenForActivity(final Activity activity) {
        // Static and independent of init: it checks support and the app id itself and returns
        // quietly instead of throwing when either check fails.
        if (!RomUtils2.isHuaweiPushSupported())
            return;
        final String appId = AGConnectServicesConfig.fromContext(activity).getString("client/app_id");
        if (TextUtils.isEmpty(appId) || appId.equals("null"))
            return;
        new Thread() {
            @Override
            public void run() {
                try {
                    String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(token)) {
                        // Unlike start, this path saves the token but does not broadcast it, and
                        // it catches every exception, not just ApiException.
                        saveToken(activity.getApplicationContext(), token);
                    }
                } catch (Exception e) {
                    Log.e("HWPush", "get token failed, " + e);
                }
            }
        }.start();
    }

    static void sendTokenBroadcast(Application context, String token) {
        Log.i("HWPush", "sending token to server. token:" + token);
        // The action is the package name, an underscore and the constant, so each app listens on
        // its own action string.
        String myAction = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(myAction);
        // Limiting the intent to the app's own package keeps other apps from receiving the token;
        // type 101 goes with it so receivers can tell which channel sent it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", token);
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 101);
        context.sendBroadcast(intent);
    }
}
