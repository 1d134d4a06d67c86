package com.zaltatro.common.nativelib;

/**
 * The native libraries that hold the audio effects, by the name System.loadLibrary takes.
 */
public enum EffectLibrary {
    LIB_EFFECT_LIB0("effectlib0"),
    LIB_VIPER4ANDROID("viper4android");

    private final String libraryName;

    EffectLibrary(String libraryName) {
        this.libraryName = libraryName;
    }

    public String getLibraryName() {
        return libraryName;
    }
}
