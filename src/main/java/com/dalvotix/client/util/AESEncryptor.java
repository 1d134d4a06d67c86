/*
 * Encrypts and decrypts strings with AES under a key rebuilt from keySeed on every call, carrying
 * ciphertext as uppercase hex text. The public encrypt and decrypt each get the key bytes from
 * getRawKey, run the matching byte-level cipher helper, and convert through toHex or toByte.
 * getRawKey picks its key path by Android SDK level, so text encrypted on one path decrypts
 * correctly only where getRawKey returns the same key bytes.
 */
package com.dalvotix.client.util;

import android.os.Build;

import com.dalvotix.client.login.PrngProvider;
import com.dalvotix.client.login.crypto.KeyDeriver;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptor {

	/**
	 * Length passed to KeyDeriver on SDK 28 and above; the older path asks KeyGenerator for 128
	 * bits (16 bytes), so key length depends on the path taken.
	 */
	private static final int KEY_SIZE = 32;
	//密钥
	private static String keySeed = "YOUR_AES_KEY_SEED";// 密钥
	private static final String HEX = "0123456789ABCDEF";



    /**
	 * 加密主方法
	 * @param text
	 *            被加密内容
	 * @throws Exception
	 */
	public static String encrypt(String text) throws Exception {

		// The plaintext bytes come from the platform default charset, and decrypt rebuilds the
		// string with that same default, so the two directions agree on one device.
		String hexResult = toHex(encrypt(getRawKey(keySeed.getBytes("utf-8")),text.getBytes()));
		return hexResult;
	}

	/**
	 * 解密主方法
	 * @param encrypted
	 *            被解密内容
	 * @throws Exception
	 */
	public static String decrypt( String encrypted) throws Exception {

		// Expects the even-length hex produced by toHex; a trailing odd character is dropped by
		// toByte.
		byte[] decryptBytes = toByte(encrypted);
		byte[] rawKey = getRawKey(keySeed.getBytes("utf-8"));
		byte[] result = decrypt(rawKey, decryptBytes);
		return new String(result);//展示解密后的结果
	}



	/**
	 * 生成加密秘钥
	 * @throws Exception
	 */
	private static byte[] getRawKey( byte[] seed ) throws Exception {

		KeyGenerator kgen = KeyGenerator.getInstance("AES");

		SecureRandom random =null;
        // Returns before any SecureRandom is made, so the seeded-generator path below applies only
        // below SDK 28.
        if (Build.VERSION.SDK_INT >= 28) {
            return deriveKeyInsecurely(seed);
        }
		if(Build.VERSION.SDK_INT>=23){
			random= SecureRandom.getInstance("SHA1PRNG", new PrngProvider());
		}else if(Build.VERSION.SDK_INT>=17)
		random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		else
			random = SecureRandom.getInstance("SHA1PRNG");

		// Seeding before the generator produces any output is what decrypt relies on to get back
		// the same key that encrypt used.
		random.setSeed(seed);
		kgen.init(128,random);
		byte[] rawKey = kgen.generateKey().getEncoded();
		return rawKey;
	}


    private static byte[] deriveKeyInsecurely(byte[] seed) {
        return KeyDeriver.derive(seed,KEY_SIZE);
    }


    /**
	 * 对明文进行加密,并返回密文
	 * @param raw
	 * @throws Exception
	 */
	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// Both helpers pass the same bare "AES" transformation, so mode and padding come from the
		// same provider default in each direction.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 * 解密并返回明文
	 * @param raw
	 * @throws Exception
	 */
	private static byte[] decrypt(byte[] raw, byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	public static byte[] toByte(String hexString) {
		// Two characters per byte; for example "0A1" gives length 1 and the result [0x0A], while
		// "FF" parses to 255 and byteValue turns it into -1.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}
	public static String toHex(byte[] buf) {
		// A null buffer yields an empty string instead of throwing.
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {

		// The mask removes sign extension; for (byte)0xA7 = -89, b>>4 is -6, and -6&0x0f = 10
		// gives 'A', then b&0x0f = 7 gives "A7".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}
}
