/*
 * Computes MD5 digests as lowercase hex text, either from raw bytes through hash or from a string
 * encoded in a chosen charset.
 */
package com.studio.autoupdate;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串
 */
public class Md5 {

    public static String hash(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first, and masking with 0xf drops
                // the sign extension: byte -85 (0xab) gives 10 and 11, written "ab", so 16 bytes
                // give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public String digest(String text) {
        return encode(text, "utf-8");
    }

    public String encode(String text, String charset) {
        try {
            return hash(text.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform's default encoding.
            return hash(text.getBytes());
        }
    }
}
