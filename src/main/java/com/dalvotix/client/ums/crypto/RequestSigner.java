/*
 * Signs request parameters. signParams adds the app id and the time to the caller's table and then
 * calls computeSign. computeSign joins the entries sorted by key, appends the app key and the raw
 * body bytes, and hashes the result with HashUtil.hash; the hash is stored under "sign". The table
 * is changed in place and returned, and a null table is returned as is.
 */
package com.dalvotix.client.ums.crypto;

import com.dalvotix.client.ums.request.crypto.HashUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class RequestSigner {

    public static Hashtable<String, String> signParams(Hashtable<String, String> params, String appId, String appKey, long time, byte[] body) {
        if (params != null) {
            // Hashtable rejects null values, so appId must not be null. The sign is added only
            // after hashing, so it is not part of its own input, but a "sign" entry already in the
            // table would be.
            params.put("appid", appId);
            params.put("_t", String.valueOf(time));

            String sign = computeSign(appKey, params, body);
            params.put("sign", sign);
        }

        return params;
    }

    private static String computeSign(String appSecret, Hashtable<String, String> params, byte[] body) {
        // With entries appid=X, _t=100 and k=v, this gives "_t100appidXkv" followed by the secret,
        // because '_' sorts before lowercase letters.
        String plainSignStr = buildSortedQuery(params) + appSecret;
        byte[] data = null;
        try {
            data = plainSignStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (data == null) {
            return "";
        }
        if (body != null) {
            byte[] newData = new byte[data.length + body.length];
            System.arraycopy(data, 0, newData, 0, data.length);
            System.arraycopy(body, 0, newData, data.length, body.length);
            data = newData;
        }

        String sign = HashUtil.hash(data);
        return sign;
    }

    // Concatenates key and value of every entry, sorted by key
    private static String buildSortedQuery(Hashtable<String, String> params) {
        StringBuilder sb = new StringBuilder();

        ArrayList<Map.Entry<String, String>> paramsList = new ArrayList<>(params.entrySet());
        // Sorting fixes the order, which Hashtable iteration leaves unspecified. String.compareTo
        // is case-sensitive, so uppercase keys come before '_' and lowercase keys.
        Collections.sort(paramsList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof Map.Entry) && (o2 instanceof Map.Entry)) {
                    return ((Map.Entry<String, String>) o1).getKey().compareTo(((Map.Entry<String, String>) o2).getKey());
                }
                return 0;
            }
        });

        for (Map.Entry<String, String> entry : paramsList) {
            sb
                    .append(entry.getKey())
                    .append(entry.getValue());
        }

        return sb.toString();
    }
}
