/*
 * Computes lowercase hex MD5 digests of files or streams with one MessageDigest shared through a
 * lazily created single instance, and can map a list of files by digest. A stop flag set through
 * setStop makes a running stream hash return an empty string and ends a list run early.
 * getInstance must be called first so that the digest exists.
 */
package com.dalvotix.client.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算文件数据的MD5.
 */

public class FileMD5Util {
	private static FileMD5Util mSelf;
	private char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static MessageDigest md5 = null;
	/**
	 * 是否要停止校验文件MD5
	 */
	private boolean isStop = false;

	public static synchronized FileMD5Util getInstance() {
		if (mSelf == null) {
			mSelf = new FileMD5Util();
		}
		if (md5 == null) {
			try {
				md5 = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return mSelf;
	}

	/**
	 * 计算传入文件集合的MD5Map.
	 * 
	 * @return key:MD5.Value:文件
	 */
	public Map<String, File> getMD5List(List<File> list) {
		// An empty list returns null, not an empty map.
		int count = list.size();
		if (count == 0) {
			return null;
		}

		Map<String, File> map = new HashMap<String, File>();
		String strMd5;
		isStop = false;
		for (int i = 0; i < count; i++) {
			if (isStop()) {
				break;
			}
			strMd5 = getFileMD5(list.get(i));
			// Files with identical content share a key, so a later file replaces an earlier one; a
			// null or empty result from a failure or a stop is skipped.
			if (strMd5 != null && strMd5.length() > 0) {
				map.put(strMd5, list.get(i));
			}
		}
		return map;
	}

	public String getFileMD5(File file) {
		FileInputStream in;
		try {
			in = new FileInputStream(file);
			// The flag is cleared before each file, so a stop only takes effect if it is set while
			// a stream is being read; the flag then stays true and getMD5List breaks at its next
			// check.
			isStop = false;
			String strMd5 = getStreamMD5(in);
			in.close();
			return strMd5;

		} catch (Exception e) {
			// Any failure to open, read or close the file gives null.
			return null;
		}
	}

	public String getStreamMD5(InputStream in) {
		byte[] buffer = new byte[1024];
		int len;
		String strResult = null;
		BufferedInputStream reader = null;
		try {
			// drop any state left over from an interrupted or failed run
			md5.reset();
			reader = new BufferedInputStream(in, 8 * 1024);
			while ((len = reader.read(buffer)) > 0) {
				// Checked once per chunk read, so a stop ends the hash partway through the stream.
				if (isStop()) {
					return "";
				}
				md5.update(buffer, 0, len);
			}
			reader.close();
			strResult = toHexString(md5.digest());
		} catch (Exception e) {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		// Stays null when an exception interrupted reading.
		return strResult;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	private String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// The high nibble is masked and shifted, e.g. byte 0xA5 gives a then 5; masking keeps
			// the index in 0 to 15 when the byte is negative.
			sb.append(hexChar[(bytes[i] & 0xf0) >>> 4]);
			sb.append(hexChar[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}
}
