package com.dalvotix.client.ums.request.crypto;

import com.jalratia.wsing.json.UrlSigner;

import java.nio.charset.Charset;

/**
 * MD5 as lowercase hex, for request tokens, signatures and cache keys. Text is hashed as UTF-8.
 * The digest is UrlSigner.md5Hex's.
 */
public class HashUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String hash(byte[] data) {
        return UrlSigner.md5Hex(data == null ? new byte[0] : data);
    }

    public static String hash(String text) {
        return hash(text == null ? new byte[0] : text.getBytes(UTF_8));
    }
}
