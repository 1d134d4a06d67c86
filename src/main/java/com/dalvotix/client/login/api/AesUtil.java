/*
 * Generates random AES keys as hex text and encrypts strings with AES/CBC/PKCS5Padding, returning
 * the ciphertext as hex. encrypt derives both the cipher key and the IV from an MD5 hex digest of
 * its key argument, then hands off to encryptAes; toHex turns each byte result into lowercase hex
 * text.
 */
package com.dalvotix.client.login.api;

import com.zaltatro.apmlib.common.HashUtil;
import com.zaltatro.framework.component.debug.KGLog;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static String randomKey() {
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // 128 bits is 16 bytes, so the returned string is 32 hex characters; null comes back
            // if AES is unavailable.
            kgen.init(128);
            SecretKey secretKey = kgen.generateKey();
            byte[] raw = secretKey.getEncoded();
            return toHex(raw);
        } catch (NoSuchAlgorithmException e) {
            KGLog.printException(e);
            return null;
        }
    }

    public static String md5Hex(String src) {
        return HashUtil.md5(src);
    }

    /**
     * AES加密
     */
    public static String encrypt(String src, String key) throws Exception {
        // The digest string needs at least 32 characters: the first 32 become the key bytes and
        // characters 16 to 31 become the 16-byte IV, so a given key always yields the same IV.
        return encryptAes(src, "utf-8", md5Hex(key).substring(0, 32), md5Hex(key).substring(16, 32));
    }

    public static String encryptAes(String src, String encodingFormat, String secretKey, String iv)
            throws Exception {
        byte[] raw = secretKey.getBytes(encodingFormat);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        byte[] encrypted = cipher.doFinal(src.getBytes(encodingFormat));
        return toHex(encrypted);
    }

    public static String toHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255 and prints "ff", not
            // "ffffffff"; byte 10 prints "a" and is padded to "0a" below, so each byte yields two
            // characters.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            strbuf.append(hex.toLowerCase());
        }
        return strbuf.toString();
    }
}
