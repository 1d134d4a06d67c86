/*
 * Decrypts AES/CBC data with PKCS7 padding, for the handshake reply in CryptManager. Each decrypt
 * call reruns init with the key it is given, so the instance keeps only the last key and cipher
 * and should not be shared across threads.
 */
package com.dalvotix.client.ums.request.crypto;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AesCipher {
    final String algorithm = "AES";
    final String transformation = "AES/CBC/PKCS7Padding";
    private Cipher cipher;
    private Key key;

    boolean initialized = false;

    public AesCipher() {

    }

    /**
     * Zero-pads the key up to the next multiple of 16 bytes; for example, 20 bytes become (20/16 +
     * 1) * 16 = 32. Lengths of 16 and 32 pass through unchanged, while 40 becomes 48, which AES
     * rejects.
     */
    public void init(byte[] keyBytes) {
        int length = 16;
        int remainder = 0;
        int newKeyLen = 0;
        byte[] newKeyBytes;

        if (keyBytes.length % length != 0) {
            if (keyBytes.length % length != 0) {
                remainder = 1;
            }
            newKeyLen = (keyBytes.length / length + remainder) * length;
            newKeyBytes = new byte[newKeyLen];
            Arrays.fill(newKeyBytes, (byte) 0);
            System.arraycopy(keyBytes, 0, newKeyBytes, 0, keyBytes.length);

            keyBytes = newKeyBytes;
        }

        // Security.addProvider does nothing and returns -1 once the provider is already installed,
        // so repeated calls add no duplicates.
        Security.addProvider(new BouncyCastleProvider());
        key = new SecretKeySpec(keyBytes, algorithm);

        try {
            // On failure the exception is printed and cipher keeps its old value, which is null on
            // a first call; decrypt then catches the resulting exception.
            cipher = Cipher.getInstance(transformation, "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    /**
     * The second argument is the key and the third the IV. Any failure, including a bad IV length
     * or bad padding, is printed and gives null.
     */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        init(key);
        byte[] result = null;
        try {
            cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(iv));
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
