/*
 * Decrypts AES-CBC data with PKCS7 padding through the BouncyCastle provider. Each decrypt call
 * first runs setKey, which pads the key and stores it with a new Cipher in the fields, and then
 * initializes that cipher with the given IV. Any failure is printed, and the result is null.
 */
package com.dalvotix.client.ums.crypto;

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

    private Key key;
    private Cipher cipher;
    final String algorithm = "AES";
    final String transformation = "AES/CBC/PKCS7Padding";
    boolean initialized = false;

    public AesCipher() {
    }

    public void setKey(byte[] keyBytes) {

        // Zero-pad the key to a multiple of the 16-byte block size
        if (keyBytes.length % 16 != 0) {
            // The key is rounded up to whole blocks. A 20-byte key gives groups = 1 + 1 = 2, so
            // the new key is 32 bytes: the first 20 are copied and the last 12 stay zero.
            int groups = keyBytes.length / 16 + (keyBytes.length % 16 != 0 ? 1 : 0);
            byte[] newData = new byte[groups * 16];
            Arrays.fill(newData, (byte) 0);
            System.arraycopy(keyBytes, 0, newData, 0, keyBytes.length);
            keyBytes = newData;
        }

        Security.addProvider(new BouncyCastleProvider());
        key = new SecretKeySpec(keyBytes, algorithm);
        try {
            // A failed lookup is only printed, and cipher keeps its old value, which is null on
            // first use. decrypt's init then fails inside its catch and returns null.
            cipher = Cipher.getInstance(transformation, "BC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    public byte[] decrypt(byte[] data, byte[] keyBytes, byte[] iv) {
        byte[] orignal = null;
        setKey(keyBytes);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            orignal = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orignal;
    }

}
