/*
 * Static helpers for the media cache: MD5 hex digests, null and argument checks, debug logging,
 * and turning a URL into a cache key.
 */
package com.zaltatro.player.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

	private static final boolean DEBUG = KGLog.isDebug();

	public static String md5(String cacheKey) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = digest.digest(cacheKey.getBytes());
			return toHex(md5Bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits, so an MD5 digest yields 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static <T> T requireNonNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}

	public static void checkArgument(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	public static void logDebug(String msg) {
		KGLog.d("MediaCache", msg);
	}

	/**
	 * An mvId query value wins and is hashed with MD5. Otherwise the last path segment is kept if
	 * it contains ".mp4", so "/v/clip.mp4?x=1" gives "clip.mp4". Any other URL is hashed whole.
	 */
	public static String getCacheKey(String url) {
		Uri uri = Uri.parse(url);
		if (uri != null) {
			String mvId = uri.getQueryParameter("mvId");
			if (!TextUtils.isEmpty(mvId)) {
				return CacheUtils.md5(mvId);
			}
			String fileName = uri.getLastPathSegment();
			if(TextUtils.isEmpty(fileName) || !fileName.contains(".mp4")){
				if(!TextUtils.isEmpty(uri.getQueryParameter("mvId"))){
					fileName = uri.getQueryParameter("mvId") + ".mp4";
				} else {
					fileName = CacheUtils.md5(url);
				}
			}
			return fileName;

		}
		return url;
	}
}
