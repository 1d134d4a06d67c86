package com.dalvotix.client.ums.request.crypto;

/**
 * RSA encryption with a Base64 X.509 public key, for the login and bind requests. The cipher
 * text is sent as lowercase hex, like AesUtil's.
 */
public class RsaUtil {

    /** The hex cipher text of data; "" when the key or the encryption fails. */
    public static String encrypt(String data, String publicKey) {
        byte[] encrypted = CryptoUtils.rsaEncrypt(data, publicKey);
        if (encrypted == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(encrypted.length * 2);
        for (byte b : encrypted) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
