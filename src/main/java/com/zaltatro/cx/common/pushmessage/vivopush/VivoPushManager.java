/*
 * Adapts the vivo PushClient SDK to the app's PushListener interface. init checks the app id and
 * key from string resources and the manifest before initializing the client. start turns push on
 * and, on success, saves and broadcasts the registration id. Topic and alias operations are
 * asynchronous SDK calls whose listeners write to VivoPushPrefs only when the state is 0, so the
 * stored tags and alias follow what the SDK confirmed. Every SDK result also goes to this class's
 * own onStateChanged, and the stored registration id gates onConnect and onDisconnect.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.res.strings.Resources2;
import com.zaltatro.cx.common.pushmessage.listener.PushListener;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import java.util.List;
import java.util.Set;

public class VivoPushManager implements PushListener, IPushActionListener {

    /**
     * start reports the turn-on result through this only when it is non-null, passing success as
     * state == 0 along with the raw state.
     */
    private PushResultCallback callback;

    /**
     * Set from init's flag; it gates each debug log in this class, including those written from
     * SDK callbacks.
     */
    private boolean logEnabled = false;

    @Override
    public void init(PushListener pushListener, Application application, boolean b) {
        logEnabled = b;
        String appId = application.getResources().getString(Resources2.StringIds.vivo_push_app_id);
        String appKey = application.getResources().getString(Resources2.StringIds.vivo_push_app_key);
        // An empty value or the literal text "null" counts as unset and is rejected before the SDK
        // is touched.
        if (TextUtils.isEmpty(appId) || appId.equals("null")) {
            throw new IllegalArgumentException("");
        }
        if (TextUtils.isEmpty(appKey) || appKey.equals("null")) {
            throw new IllegalArgumentException("");
        }

        // A VivoPushException from the manifest check is rethrown wrapped, so callers get the same
        // exception type as for a bad id or key, and initialize is never reached.
        try {
            PushClient.getInstance(application).checkManifest();
        } catch (VivoPushException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
        PushClient.getInstance(application).initialize();
    }

    /**
     * Static, so callers can ask whether the device supports this push service before creating or
     * initializing a manager.
     */
    public static boolean isSupported(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    @Override
    public void start(final Application application) {
        // turnOnPush reports asynchronously; state 0 means success, and any other value is passed
        // unchanged to the callback and the log.
        PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (callback != null) {
                    callback.onResult(state == 0, state);
                }
                VivoPushManager.this.onStateChanged(state);
                if (state == 0) {
                    // The registration id is read from the client only after success; an empty one
                    // is neither stored nor broadcast, but it is still logged.
                    String regID = PushClient.getInstance(application).getRegId();
                    if (!TextUtils.isEmpty(regID)) {
                        VivoPushMsgReceiver.broadcastRegId(application, regID);
                    }
                    if (isLogEnabled()) {
                        Log.d("VivoPushManager", "regId:" + regID);
                    }
                }
            }
        });
    }

    /**
     * Subscribes each non-empty entry as a topic through onAliasSet, and a null or empty set does
     * nothing. Each subscription completes on its own, so some may succeed while others fail.
     */
    @Override
    public void onTagsSet(final Context context, final Set<String> set) {
        if (set != null && set.size() > 0) {
            for (String tg : set) {
                if (!TextUtils.isEmpty(tg)) {
                    onAliasSet(context, tg);
                }
            }
        }
    }

    /**
     * Deletes every topic recorded in VivoPushPrefs, but only once a registration id is stored.
     * Each tag stays in prefs until its own delTopic reports state 0.
     */
    @Override
    public void onConnect(Context context) {
        String regID = VivoPushPrefs.getRegId(context);
        if (!TextUtils.isEmpty(regID)) {
            List<String> tgs = VivoPushPrefs.getTags(context);
            if (tgs != null && tgs.size() > 0) {
                for (String tg : tgs) {
                    if (!TextUtils.isEmpty(tg)) {
                        onAliasUnset(context, tg);
                    }
                }
            }
        } else {
            if (isLogEnabled()) {
                Log.d("VivoPushManager", "registerID is null");
            }
        }
    }

    /**
     * Subscribes one topic. The tag is saved only after the SDK answers with state 0, so a failed
     * call leaves prefs unchanged.
     */
    @Override
    public void onAliasSet(final Context context, final String tag) {
        PushClient.getInstance(context).setTopic(tag, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                VivoPushManager.this.onStateChanged(state);
                if (state == 0) {
                    VivoPushPrefs.addTag(context, tag);
                }
            }
        });
    }

    /**
     * The tag leaves prefs only once delTopic reports state 0, so a failed delete is found again
     * by the next onConnect.
     */
    @Override
    public void onAliasUnset(final Context context, final String tag) {
        PushClient.getInstance(context).delTopic(tag, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                VivoPushManager.this.onStateChanged(state);
                if (state == 0) {
                    VivoPushPrefs.removeTag(context, tag);
                }
            }
        });
    }

    /**
     * Binds the given string as the device alias and stores it on success; a later successful bind
     * overwrites the single stored alias.
     */
    @Override
    public void onMessageReceived(final Context context, final String s) {
        PushClient.getInstance(context).bindAlias(s, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                VivoPushManager.this.onStateChanged(state);
                if (state == 0) {
                    VivoPushPrefs.saveAlias(context, s);
                }
            }
        });
    }

    /**
     * Unbinds the stored alias only when both a registration id and an alias are stored. The alias
     * is removed from prefs only after unBindAlias reports state 0.
     */
    @Override
    public void onDisconnect(Context context) {
        String regID = VivoPushPrefs.getRegId(context);
        if (!TextUtils.isEmpty(regID)) {
            final String alias = VivoPushPrefs.getAlias(context);
            if (!TextUtils.isEmpty(alias)) {
                PushClient.getInstance(context).unBindAlias(alias, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        VivoPushManager.this.onStateChanged(state);
                        if (state == 0) {
                            VivoPushPrefs.removeAlias(context);
                        }
                    }
                });
            }
        } else {
            if (isLogEnabled()) {
                Log.d("VivoPushManager", "registerID is null");
            }
        }
    }

    /**
     * Common sink for every SDK result in this class; the anonymous listeners reach it through
     * VivoPushManager.this.
     */
    @Override
    public void onStateChanged(int state) {
        if (isLogEnabled()) {
            Log.d("VivoPushManager", "" + state);
        }
    }
}
