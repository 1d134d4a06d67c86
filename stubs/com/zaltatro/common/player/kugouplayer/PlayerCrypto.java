// Stands in for the native audio engine's crypto (PlayerCrypto over libkgplayer): without the engine nothing is encrypted, so encrypt() gives null.
package com.zaltatro.common.player.kugouplayer;

public final class PlayerCrypto {

    public static class EncryptResult {
        public String key;
        public byte[] data;
    }

    private PlayerCrypto() {
    }

    public static EncryptResult encrypt(byte[] plain) {
        return null;
    }
}
