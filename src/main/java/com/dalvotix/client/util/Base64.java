package com.dalvotix.client.util;

/**
 * Plain Base64 (RFC 2045 alphabet, no line breaks on encode; decode skips white space), for
 * the DES-wrapped texts and cached lyrics.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
