/*
 * Builds request signatures and MD5 digests. mapToString flattens parameters into key=value pairs.
 * getSign then appends APP_KEY, hashes the result through Md5 and keeps a 16-character lowercase
 * slice; the two public sign methods differ only in name. Separate helpers produce lowercase hex
 * MD5 of strings or bytes, and uppercase hex MD5 of a file's contents.
 */
package com.zaltatro.framework.http.utils;

import android.text.TextUtils;

import com.studio.autoupdate.Md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 签名验证
 */

public class SignUtil {

	public static String APP_KEY = "YOUR_APP_KEY";


	public static String getPostSign(Map<String,String>mapParams){
		return getSign(mapToString(mapParams));
	}

	public static String getGetSign(Map<String,String>mapParams){
		return getSign(mapToString(mapParams));
	}

	public static String getSign(String params) {
		if (TextUtils.isEmpty(params)) {
			params = "{}";
		}
		String key;
		try {
			params += APP_KEY;
			Md5 m = new Md5();
			key = m.encode(params, "utf-8");
			if (!TextUtils.isEmpty(key)) {
				// Keeps the 16 characters from index 8 to 23; an encoding shorter than 24
				// characters throws, and the catch turns that into an empty string.
				key = key.substring(8, 24);
				return key.toLowerCase();
			}

		} catch (Exception e) {
			// 签名失败时返回空串
		}
		return "";
	}


	public static String mapToString(Map<String,String>mapParams){

		StringBuilder result = new StringBuilder();
		try {
			// Pairs follow the map's own iteration order, so the same entries in a differently
			// ordered map give another string and therefore another signature.
			for(String key: mapParams.keySet()){
				String valueTmp = String.valueOf(mapParams.get(key));
				// Empty values are dropped, but a null value becomes the text null and is kept;
				// for example, {a=1,b=,c=3} gives a=1&c=3.
				if (TextUtils.isEmpty(valueTmp)) {
					continue;
				}
				result.append(key);
				result.append("=");
				result.append(valueTmp);
				result.append("&");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String resultTmp=result.toString();
		if (!TextUtils.isEmpty(resultTmp)) {
			resultTmp = resultTmp.substring(0, resultTmp.length() - 1);
		} else {
			resultTmp = "";
		}
		return resultTmp;
	}

	public static String getMd5(String paramStr) {
		// getBytes uses the platform default charset.
		return getMd5(paramStr.getBytes());
	}

	public static String getMd5(byte[] paramArrayOfByte) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(paramArrayOfByte);
			return bytesToHex(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff avoids negative values, and a byte such as 0x0a gives a, which is
			// then padded to 0a.
			String l = Integer.toHexString(bytes[i] & 0xff);
			if (l.length() == 1) hex.append('0');
			hex.append(l);
		}
		return hex.toString();
	}


    /**
	 * 取文件的MD5摘要
	 * 易受攻击
	 * @param str 文件路径
	 * @return 大写的十六进制摘要，失败时为空串
	 */
	public static String getMD5Three(String str){
		BigInteger bigInt = null;
		try{
			 MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			 // The file is read in 8192-byte chunks.
			 byte[] buf = new byte[1024 << 3];
			 int hasRead = 0;
			 File file = new File(str);
			 FileInputStream fis = new FileInputStream(file);
			 try {
			 while ((hasRead = fis.read(buf)) != -1) {
			 messageDigest.update(buf, 0, hasRead);
			 }
			 } finally {
			 fis.close();
			 }
			 byte[] md5Code = messageDigest.digest();
			 bigInt = new BigInteger(1, md5Code);
		}catch(NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bigInt == null) {
			return "";
		}
		// Signum 1 keeps the BigInteger positive, and %032X left-pads with zeros, so a digest that
		// starts with a zero byte still prints 32 characters.
		return String.format("%032X", bigInt);
	}
}
