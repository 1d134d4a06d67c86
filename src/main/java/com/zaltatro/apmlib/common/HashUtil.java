package com.zaltatro.apmlib.common;

/**
 * MD5 of a string as 32 lower-case hex digits.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static String md5(String src) {
        return src == null ? null : new HexDigest().digest(src);
    }
}
