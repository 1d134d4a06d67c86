/*
 * Assembles the headers sent with API calls: a sign present only when logged in, fixed version and
 * user-agent values, cached device identifiers, a timestamp in seconds, a token hashed from the
 * uuid and that timestamp, and an optional channel. buildHeaders and buildHeaderTable produce the
 * same set, except that only buildHeaders adds the session key and source headers. Device
 * identifiers are computed once and kept in headerCache, while the timestamp and token are fresh
 * on every build.
 */
package com.jalratia.wsing.http;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.ums.request.crypto.HashUtil;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 构建请求头
 */

public class ApiHeaders {
    /**
     * Keeps the computed uuid and imei for the life of the process. A cached empty or null value
     * counts as missing and is computed again.
     */
    private static HashMap<String, String> headerCache = new HashMap<String, String>();
    /**
     * Assigned from outside this class and sent as a header only when non-empty.
     */
    public static String channel;
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        if (MyApplication.getMyApplication().isLogin) {
            // 用户已登录才添加sign签名字段
            headers.put("sign", getSign());
        }
        headers.put("version", "6.9.72"); //应用版本号
        headers.put("X-SESSION-KEY", "YOUR_SESSION_KEY");
        headers.put("User-Agent", getUserAgent()); //客户端来源
        headers.put("imei", getImei());
        // uuid and time are read once, so the uuid and apptime headers match the values hashed
        // into token.
        String uuid = getUuid();
        long time = getTimestamp();
        headers.put("uuid", uuid);
        headers.put("apptime", String.valueOf(time));
        headers.put("token", buildToken(time, uuid));   //token
        headers.put("source","5sing");
        if(!TextUtils.isEmpty(channel)){
            headers.put("channel",channel);
        }
        return headers;
    }


    public static Hashtable<String, String> buildHeaderTable() {
        // Hashtable.put throws NullPointerException for a null value, so a null from getImei or
        // getUuid makes this method throw, whereas buildHeaders simply stores the null.
        Hashtable<String, String> headers = new Hashtable<>();

        if (MyApplication.getMyApplication().isLogin) {
            // 用户已登录才添加sign签名字段
            headers.put("sign", getSign());
        }
        headers.put("version", "6.9.72"); //应用版本号
        headers.put("User-Agent", getUserAgent()); //客户端来源
        headers.put("imei", getImei());
        String uuid = getUuid();
        long time = getTimestamp();
        headers.put("uuid", uuid);
        headers.put("apptime", String.valueOf(time));
        headers.put("token", buildToken(time, uuid));   //token
        if(!TextUtils.isEmpty(channel)){
            headers.put("channel",channel);
        }
        return headers;
    }

    private static String getSign() {
        String loginSign = UserApi.getLoginSign(MyApplication.getContext());
        if (!TextUtils.isEmpty(loginSign)) {
            // The one-argument URLDecoder.decode uses the platform default charset. A null or
            // empty sign is returned as an empty string.
            loginSign = URLDecoder.decode(loginSign);
        } else {
            loginSign = "";
        }
        return loginSign;
    }

    public static String getUserAgent() {
        return "5singAndroid/client";
    }

    public static String getUuid() {
        String androidDeviceId = null;
        // A non-empty cached value is returned without reading Settings.
        androidDeviceId = headerCache.get("uuid");
        try {
            if (TextUtils.isEmpty(androidDeviceId)) {
                ContentResolver contentResolver = MyApplication.getContext()
                        .getContentResolver();
                androidDeviceId = Settings.Secure.getString(contentResolver,
                        "android_id");
                // 无效的android_id时改用设备标识生成
                if (!TextUtils.isEmpty(androidDeviceId)
                        && !androidDeviceId.equals("9774d56d682e549c")
                        && androidDeviceId.length() >= 15) {
                    androidDeviceId = HashUtil.hash(androidDeviceId);
                } else {
                    String did = DeviceIdProvider.getDeviceId(MyApplication.getContext());
                    androidDeviceId = did;
                    if (!TextUtils.isEmpty(did))
                        androidDeviceId = HashUtil.hash(did);
                    if (TextUtils.isEmpty(androidDeviceId)) {
                        did = DeviceIdProvider.getUuid();
                        androidDeviceId = did;
                    }
                }
                // Reached only when nothing above threw. After an exception, the value assigned so
                // far is returned but not cached, so the next call tries again.
                headerCache.put("uuid", androidDeviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidDeviceId;
    }

    private static String getImei() {
        String imei = headerCache.get("imei");
        try {
            if (TextUtils.isEmpty(imei)) {
                // A null or empty imei is stored too but fetched again on the next call. An
                // exception leaves the cache unchanged and returns the value read so far.
                imei = DeviceIdProvider.getImei(MyApplication.getContext());
                headerCache.put("imei", imei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }


    private static long getTimestamp() {
        // Whole seconds since the epoch; integer division drops the milliseconds.
        long time = System.currentTimeMillis() / 1000;
        return time;
    }

    private static String buildToken(long time, String deviceID) {
        // Hashes the id, the seconds in decimal and a fixed suffix joined together; e.g. id ab and
        // time 42 give ab42 followed by the suffix. A null id contributes the text null.
        String token = HashUtil.hash(deviceID + time + "YOUR_TOKEN_SALT");
        return token;
    }
}
