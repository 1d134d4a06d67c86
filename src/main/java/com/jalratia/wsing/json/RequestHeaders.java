/*
 * Builds the HTTP headers attached to requests, either as a HashMap or as a Hashtable. Both forms
 * add a sign header only when the app reports a logged-in user, plus version, user agent, uuid, a
 * timestamp in seconds and a ty-check digest over that uuid and timestamp. The map form also adds
 * a session key and a source header, and the static channel field, when non-empty, is copied into
 * either form.
 */
package com.jalratia.wsing.json;

import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.MD5Util;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class RequestHeaders {
    /**
     * Shared by all callers, so setting it affects every header set built afterwards; a null or
     * empty value leaves the channel header out.
     */
    public static String channel;
    private static HashMap<String, String> headerCache = new HashMap<>();

    /**
     * 请求头
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (MyApplication.getMyApplication().isLogin) {
            headers.put("sign", getSign());
        }
        headers.put("version", "6.10.96");
        headers.put("X-SESSION-KEY", "YOUR_SESSION_KEY");
        headers.put("User-Agent", getUserAgent());
        // The uuid and timestamp are read once and reused for their own headers and for the
        // checksum, so ty-check matches the apptime that is sent. Reading the clock twice could
        // cross a second boundary and make the two disagree.
        final String uuid = getUuid();
        final long timestamp = getTimestamp();
        headers.put("uuid", uuid);
        headers.put("apptime", String.valueOf(timestamp));
        headers.put("ty-check", buildCheckSum(timestamp, uuid));
        headers.put("source", "5sing");
        if (!TextUtils.isEmpty(channel)) {
            headers.put("channel", channel);
        }
        return headers;
    }

    /**
     * 请求头（Hashtable形式）
     */
    public static Hashtable<String, String> getHeaderTable() {
        Hashtable<String, String> headers = new Hashtable<>();
        if (MyApplication.getMyApplication().isLogin) {
            headers.put("sign", getSign());
        }
        headers.put("version", "6.10.96");
        headers.put("User-Agent", getUserAgent());
        final String uuid = getUuid();
        final long timestamp = getTimestamp();
        headers.put("uuid", uuid);
        headers.put("apptime", String.valueOf(timestamp));
        headers.put("ty-check", buildCheckSum(timestamp, uuid));
        if (!TextUtils.isEmpty(channel)) {
            headers.put("channel", channel);
        }
        return headers;
    }

    /**
     * 获取登录签名
     */
    private static String getSign() {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        if (!TextUtils.isEmpty(sign)) {
            // The stored sign is URL-decoded before use; an empty or missing sign gives an empty
            // header value rather than null.
            return URLDecoder.decode(sign);
        }
        return "";
    }

    /**
     * 时间戳（秒）
     */
    private static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 防重放码(ty-check)：uuid拼接时间戳再拼接密钥后签名
     */
    private static String buildCheckSum(long timestamp, String uuid) {
        // The digest input is the uuid, then the decimal seconds timestamp, then a fixed salt; for
        // example, "-" and 1234 give "-1234" followed by the salt.
        return MD5Util.MD5S(uuid + timestamp + "YOUR_CHECK_SALT");
    }

    /**
     * 固定的User-Agent
     */
    public static String getUserAgent() {
        return "5singAndroid/client";
    }

    /**
     * UUID统一为“-”
     */
    public static String getUuid() {
        return "-";
    }
}
