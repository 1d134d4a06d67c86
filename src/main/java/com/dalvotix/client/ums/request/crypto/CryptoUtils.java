/*
 * Static helpers for RSA PKCS1 encryption under a Base64 X.509 public key and for AES/CBC
 * encryption with a 32-byte key and a 16-byte IV taken from strings. Errors are printed and
 * reported as null, except that an empty AES key returns the input unencrypted.
 */
package com.dalvotix.client.ums.request.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * Returns null on any failure, including an unparsable key. PKCS1 padding caps the plaintext
     * at the key size minus 11 bytes, so 245 bytes for a 2048-bit key.
     */
    public static byte[] rsaEncrypt(String data, String rsaKey) {
        byte[] encryptByte = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] plaintext = data.getBytes();
            cipher.init(Cipher.ENCRYPT_MODE, loadPublicKey(rsaKey));
            encryptByte = cipher.doFinal(plaintext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptByte;
    }

    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = base64Decode(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (PublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * Base64.DEFAULT accepts input that contains line breaks.
     */
    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] aesEncrypt(String key, String iv, byte[] input) {
        return aesEncryptWithKey(key, input, getIvBytes(iv));
    }

    public static byte[] aesEncryptWithKey(String aesKey, byte[] input, byte[] iv) {
        if (TextUtils.isEmpty(aesKey))
            return input;
        try {
            // Arrays.copyOf always yields 32 bytes (AES-256): a shorter key is zero-padded, and a
            // 40-byte key keeps only its first 32.
            byte[] keyBuf = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32);

            SecretKeySpec key = new SecretKeySpec(keyBuf, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Only the first 16 bytes of iv are used; getIvBytes guarantees at least that many.
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv, 0, 16));
            return cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A value shorter than 16 bytes is zero-padded to 16, and a longer one is returned whole and
     * trimmed by the caller's offset. A null iv throws NullPointerException, which is not caught
     * here.
     */
    public static byte[] getIvBytes(String iv) {
        byte[] ivBytes = null;
        try {
            ivBytes = iv.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (ivBytes == null) {
            ivBytes = new byte[16];
        } else if (ivBytes.length < 16) {
            // zero-pad short values to 16 bytes
            byte[] iv16Bytes = new byte[16];
            System.arraycopy(ivBytes, 0, iv16Bytes, 0, ivBytes.length);
            ivBytes = iv16Bytes;
        }
        return ivBytes;
    }
}
