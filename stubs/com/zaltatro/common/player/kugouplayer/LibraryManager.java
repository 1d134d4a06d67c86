// Stands in for the native audio engine's library loader (libkgplayer): the native library is not part of this build, so it never loads.
package com.zaltatro.common.player.kugouplayer;

public final class LibraryManager {

    private LibraryManager() {
    }

    /** Whether the native engine library is loaded; it is not available here. */
    public static boolean loadLibrary() {
        return false;
    }
}
