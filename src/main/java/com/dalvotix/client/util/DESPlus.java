/*
 * Encrypts and decrypts with DES under a key taken from the first eight bytes of a string, and
 * converts between bytes and hex. The constructor builds one key and an encrypt and a decrypt
 * cipher from it. The byte-array methods reuse those two ciphers. encrypt(String) pads with
 * spaces, uses a fresh no-padding cipher and returns Base64, while decrypt(String) takes hex
 * input.
 */
package com.dalvotix.client.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DESPlus {
	private static String strDefaultKey = "YOUR_KEY";

	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	private Key desKey = null;

	/**
	 * Adds 256 to negative bytes and zero-pads values under 16, so byte -1 becomes "ff" and 10
	 * becomes "0a".
	 */
	public static String byteArr2HexStr(byte[] arrB) throws Exception {
		int iLen = arrB.length;
		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			int intTmp = arrB[i];
			while (intTmp < 0) {
				intTmp = intTmp + 256;
			}
			if (intTmp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * Expects an even count of hex digits, two per byte; "0aff" yields 10, then 255 cast to -1.
	 */
	public static byte[] hexStr2ByteArr(String strIn) throws Exception {
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;

		byte[] arrOut = new byte[iLen / 2];
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}

	public DESPlus() throws Exception {
		this(strDefaultKey);
	}

	/**
	 * The key string is turned into bytes with the platform default charset, and the constructor
	 * must finish before any encrypt or decrypt call.
	 */
	public DESPlus(String strKey) throws Exception {
		Key key = getKey(strKey.getBytes());
		desKey = key;

		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);

		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public byte[] encrypt(byte[] arrB) throws Exception {
		return encryptCipher.doFinal(arrB);
	}

	/**
	 * Pads to a multiple of eight UTF-8 bytes with one-byte spaces because this cipher does no
	 * padding: 13 bytes gives plus 1 and count 3, so 16 bytes.
	 */
	public String encrypt(String strIn) throws Exception {
		Cipher encryptCiphers = Cipher.getInstance("DES/ECB/NoPadding");
		int len = strIn.getBytes("UTF-8").length;
		if (len % 8 > 0) {
			int plus = len / 8;
			int count = (plus + 1)*8 - len;
			for (int i = 0; i < count; i++) {
				strIn = strIn+" ";
			}
		}
		DESKeySpec desKeySpec = new DESKeySpec(desKey.getEncoded());
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		SecretKey key = skf.generateSecret(desKeySpec);
		encryptCiphers.init(Cipher.ENCRYPT_MODE, key);
		byte[] encodedData = encryptCiphers.doFinal(strIn.getBytes("UTF-8"));
		return new String(Base64.encode(encodedData));
	}

	public byte[] decrypt(byte[] arrB) throws Exception {
		return decryptCipher.doFinal(arrB);
	}

	public String decrypt(String strIn) throws Exception {
		return new String(decrypt(hexStr2ByteArr(strIn)));
	}

	/**
	 * Shorter input leaves the remaining bytes zero, and longer input is cut at eight bytes.
	 */
	private Key getKey(byte[] arrBTmp) throws Exception {
		byte[] arrB = new byte[8];

		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}

		Key key = new SecretKeySpec(arrB, "DES");

		return key;
	}
}
