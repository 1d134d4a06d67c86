// Stand-in for the vivo push SDK (not served; push service): only the members this project calls.
package com.vivo.push;

import android.content.Context;

/**
 * The push service cannot be reached: the device counts as unsupported, there is no registration
 * id, and every request is answered with a non-zero (failed) state.
 */
public class PushClient {
    /** State passed to listeners: push is not supported here. */
    public static final int STATE_NOT_SUPPORTED = 101;

    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void checkManifest() throws com.vivo.push.util.VivoPushException {
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public String getRegId() {
        return null;
    }

    public void turnOnPush(IPushActionListener listener) {
        fail(listener);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        fail(listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        fail(listener);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        fail(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        fail(listener);
    }

    private static void fail(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_NOT_SUPPORTED);
        }
    }
}
