// Stands in for the loader of the native install-key library (KGKey's JNI code): it is not part of this build, so nothing loads.
package com.zaltatro.framework.player;

public final class KGKeyLoading {

    private KGKeyLoading() {
    }

    public static void loadLibs() {
    }
}
