/*
 * Static crypto helpers for outgoing data: RSA encryption of text with a Base64 X.509 public key,
 * and AES-CBC encryption of bytes with a text key and a text IV. encryptAesWithKeyText turns the
 * IV text into at least 16 bytes through toIvBytes and passes it to encryptAes, which derives a
 * 32-byte key. Crypto failures are printed and give a null result.
 */
package com.dalvotix.client.ums.crypto;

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

    public static byte[] encryptRsa(String data, String publicKeyText) {
        byte[] encryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // getBytes() uses the platform default charset. PKCS#1 padding limits the input to the
            // key size in bytes minus 11, and longer text fails, so the method returns null.
            byte[] input = data.getBytes();

            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(publicKeyText));

            encryptedData = cipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedData;
    }

    public static PublicKey parsePublicKey(String publicKeyText) throws Exception {
        // The text must be Base64 of a DER X.509 SubjectPublicKeyInfo. Malformed input makes this
        // method throw, and encryptRsa catches that.
        byte[] keyBytes = decodeBase64(publicKeyText);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    public static byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }

    public static byte[] encryptAesWithKeyText(String keyText, String ivText, byte[] value) {
        return encryptAes(keyText, value, toIvBytes(ivText));
    }

    // Returns the value unchanged when no key is given
    public static byte[] encryptAes(String keyText, byte[] value, byte[] initVectorBytes) {
        byte[] result = null;
        if (!TextUtils.isEmpty(keyText)) {
            try {
                // copyOf truncates or zero-pads the UTF-8 key to 32 bytes, an AES-256 key. "abc"
                // gives 3 bytes followed by 29 zeros, and a 40-byte text keeps only its first 32.
                byte[] keyBytes = Arrays.copyOf(keyText.getBytes("UTF-8"), 32);
                SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // Only the first 16 bytes of the IV array are used, so the array must hold at
                // least 16 bytes; toIvBytes guarantees that.
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(initVectorBytes, 0, 16));
                result = cipher.doFinal(value);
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
        } else {
            result = value;
        }

        return result;
    }

    public static byte[] toIvBytes(String aesiv) {
        byte[] initVectorBytes = null;

        try {
            initVectorBytes = aesiv.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The bytes are null only when UTF-8 is unsupported, and the IV is then 16 zero bytes.
        // Shorter text is zero-padded, so "abc" becomes 3 bytes plus 13 zeros. Longer text is
        // returned whole, and encryptAes reads its first 16 bytes.
        if (initVectorBytes == null) {
            initVectorBytes = new byte[16];
        } else if (initVectorBytes.length < 16) {
            byte[] targetIvBytes = new byte[16];
            System.arraycopy(initVectorBytes, 0, targetIvBytes, 0, initVectorBytes.length);
            initVectorBytes = targetIvBytes;
        }
        return initVectorBytes;
    }
}
