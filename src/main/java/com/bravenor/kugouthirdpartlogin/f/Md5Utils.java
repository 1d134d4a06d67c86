/*
 * Computes MD5 digests of strings or byte arrays and renders them as hex through
 * FileTypeDetector.bytesToHex.
 */
package com.bravenor.kugouthirdpartlogin.f;

import com.dalvotix.client.community.util.FileTypeDetector;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {


    public static String md5(String string) {
        // getBytes uses the platform default charset, so non-ASCII text hashes differently where
        // that charset differs; a null string throws NullPointerException here.
        return md5Hex(string.getBytes());
    }

    public static String md5Hex(byte[] source) {
        byte[] temp = md5Digest(source);
        return FileTypeDetector.bytesToHex(temp);
    }

    public static byte[] md5Digest(byte[] source) {
        return digest(source, "MD5");
    }


    /**
     * Returns null for null input or when the algorithm is unavailable; for MD5 the digest is 16
     * bytes.
     */
    private static byte[] digest(byte[] source, String algorithm) {
        if (source == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.update(source);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
