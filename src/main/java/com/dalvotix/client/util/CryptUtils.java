/*
 * Encrypts and decrypts with DES under a key fixed in the code, both as raw bytes and as hex text.
 * The string methods wrap the byte methods: encrypt turns the ciphertext into uppercase hex, and
 * decrypt parses that hex back before decrypting. Every call builds its key and Cipher anew, and
 * the byte methods wrap any exception in a RuntimeException.
 */
package com.dalvotix.client.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密
 */
public class CryptUtils {
    private final static String DES = "DES";

    /**
     * The key bytes are the UTF-8 form of the constant, and DESKeySpec reads the first 8 of them.
     * The bare "DES" transformation leaves mode and padding to the provider's default, so
     * decryption must use a provider with the same default.
     */
    public static byte[] encrypt(byte[] src) throws RuntimeException {
        try {
            String key = "YOUR_KEY";
            byte[] keybyte = key.getBytes("utf-8");
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(keybyte);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            byte[] data = cipher.doFinal(src);
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] decrypt(byte[] src) throws RuntimeException {
        try {
            String key = "YOUR_KEY";
            byte[] keybyte = key.getBytes("utf-8");
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(keybyte);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
            byte[] data = cipher.doFinal(src);
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inverse of encrypt(String): it takes hex with two characters per byte, and decodes the
     * plaintext bytes with the platform default charset, as encrypt encoded them.
     */
    public static final String decrypt(String data) throws Exception {
        return new String(decrypt(hex2byte(data.getBytes())));
    }


    /**
     * A null input returns null; otherwise the plaintext bytes use the platform default charset.
     */
    public static final String encrypt(String data) {
        try {
            return data != null ? byte2hex(encrypt(data.getBytes())) : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (int n = 0; b != null && n < b.length; n++) {
            // Masking with 0xFF maps a negative byte into 0–255, so -1 becomes "ff". A single
            // digit such as "a" for 10 is padded to "0a", and the result is upper-cased, so those
            // two bytes give "FF0A".
            tmp = Integer.toHexString(b[n] & 0XFF);
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        return sb.toString().toUpperCase();
    }


    private static byte[] hex2byte(byte[] b) {
        // An odd length cannot form whole bytes, so it is rejected. Each pair is then parsed in
        // base 16, so "0A" becomes 10 and "FF" becomes 255, which casts to byte -1; a non-hex
        // character throws NumberFormatException.
        if ((b.length % 2) != 0){
            throw new IllegalArgumentException();
        }

        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }
}
