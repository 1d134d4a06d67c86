/*
 * Computes MD5 as 32 lower-case hex digits; the String overload encodes to UTF-8 and hands the
 * bytes to the byte-array overload.
 */
package com.zaltatro.apmlib.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as 32 lower-case hex digits, of bytes or of a string's UTF-8 bytes.
 */
class HexDigest {

    String digest(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The high nibble is written before the low one, and masking drops the sign, so
                // byte -91 gives "a5" and 5 keeps its leading zero as "05".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String digest(String value) {
        return digest(value.getBytes(Charset.forName("UTF-8")));
    }
}
