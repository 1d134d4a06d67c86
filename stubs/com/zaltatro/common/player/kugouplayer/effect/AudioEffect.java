// Stands in for the native audio engine's effect base class (AudioEffect over libkgplayer): without the engine no effect instance exists, so every call reports failure.
package com.zaltatro.common.player.kugouplayer.effect;

import java.nio.charset.Charset;

public class AudioEffect {

    protected static final Charset PATH_CHARSET = Charset.forName("UTF-8");

    /** Returned when there is no native effect instance. */
    public static final int ERROR_NO_INSTANCE = -1;

    private final int type;

    public AudioEffect(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int setParameter(int key, byte[] value) {
        return ERROR_NO_INSTANCE;
    }

    public int setParameter(int key, int value) {
        return ERROR_NO_INSTANCE;
    }

    public byte[] getParameter(int key, int arg) {
        return null;
    }

    public int setEnabled(boolean enabled) {
        return ERROR_NO_INSTANCE;
    }
}
