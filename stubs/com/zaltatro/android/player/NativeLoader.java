// Stands in for the loader of the FFmpeg player's native libraries: they are not part of this build, so nothing loads and the system player is used.
package com.zaltatro.android.player;

public final class NativeLoader {

    private NativeLoader() {
    }

    public static void loadNativeLibs() {
    }

    public static boolean isLoaded() {
        return false;
    }
}
