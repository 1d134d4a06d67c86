/*
 * Joins a map into a key=value query string and signs it with a salted Md5 slice; sign feeds
 * buildQuery into digest.
 */
package com.studio.autoupdate.update;

import android.text.TextUtils;

import com.studio.autoupdate.Md5;

import java.util.Map;

public class SignUtils {
    /**
     * Appended to each input before hashing.
     */
    public static String signKey = "SIGN_KEY_PLACEHOLDER";

    public static String sign(Map<String, String> params) {
        return digest(buildQuery(params));
    }

    // salted MD5, returns the middle 16 hex characters in lower case
    public static String digest(String content) {
        if (TextUtils.isEmpty(content)) {
            // Null or empty input is hashed as "{}", so an empty map signs the same as an empty
            // string.
            content = "{}";
        }
        try {
            StringBuilder builder = new StringBuilder(content);
            builder.append(signKey);
            String hash = new Md5().encode(builder.toString(), "utf-8");
            if (!TextUtils.isEmpty(hash)) {
                // A hash shorter than 24 characters throws here, and the catch turns that into "".
                return hash.substring(8, 24).toLowerCase();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String buildQuery(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                // Pairs follow the map's iteration order; null values become "null" and are kept,
                // and only empty strings are skipped, e.g. {a=1, b=""} gives "a=1".
                String value = String.valueOf(params.get(key));
                if (!TextUtils.isEmpty(value)) {
                    content.append(key).append("=").append(value).append("&");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String temp = content.toString();
        if (!TextUtils.isEmpty(temp)) {
            // Drops the trailing "&".
            return content.substring(0, content.length() - 1);
        }
        return "";
    }
}
