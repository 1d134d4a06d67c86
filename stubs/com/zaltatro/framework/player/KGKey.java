// Stands in for the native install-key library (KGKey over JNI): without the native code no key is made, so getAA gives "".
package com.zaltatro.framework.player;

public final class KGKey {

    private KGKey() {
    }

    /** The install report's key for screen, ids, versions and channel; empty without the native library. */
    public static String getAA(String screen, String mid, String imei, String appVersion, String appId,
                               String channel, String sdkVersion, String androidId) {
        return "";
    }
}
