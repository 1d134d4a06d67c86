package com.dalvotix.client.login.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Makes key bytes from a seed, the same bytes for the same seed: SHA-256 of the seed followed by a
 * block counter, block after block, cut to the asked size.
 */
public final class KeyDeriver {

    private KeyDeriver() {
    }

    public static byte[] derive(byte[] seed, int keySize) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] key = new byte[keySize];
            int filled = 0;
            int counter = 0;
            while (filled < keySize) {
                digest.reset();
                digest.update(seed);
                digest.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                byte[] block = digest.digest();
                int n = Math.min(block.length, keySize - filled);
                System.arraycopy(block, 0, key, filled, n);
                filled += n;
                counter++;
            }
            return key;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
