/*
 * Signs request parameters in place: addSignatureWithBody adds the key under apikey or appid and
 * the timestamp under _t, computeSign hashes the sorted parameters, the secret and an optional
 * body, and the hash is stored under sign.
 */
package com.zaltatro.apmlib.common;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 签名工具
 */

public class SignUtils {
    public static Hashtable<String, Object> addSignature(Hashtable<String, Object> params, String signkey,
                                                         String appsecerecet, long t, boolean appid) {
        return addSignatureWithBody(params, signkey, appsecerecet, t, (byte[]) null, appid);
    }

    public static Hashtable<String, Object> addSignatureWithBody(Hashtable<String, Object> params, String signkey,
                                                                 String appsecerecet, long t, byte[] body, boolean appid) {

        // A null table is returned as null; otherwise the caller's table is changed and returned,
        // and since Hashtable refuses null values, signkey must not be null.
        if (params != null) {
            if (!appid) {
                params.put("apikey", signkey);
            } else {
                params.put("appid", signkey);
            }

            params.put("_t", t);
            String sign = computeSign(appsecerecet, params, body);
            params.put("sign", sign);
        }

        return params;
    }

    /**
     * Hashes the sorted query text followed by the secret passed in as appsecerecet, with any body
     * bytes appended after its UTF-8 bytes; e.g. {q=x} with key k, t 100 and apikey mode gives
     * "_t100apikeykqx" plus the secret.
     */
    private static String computeSign(String signkey, Hashtable<String, Object> params, byte[] body) {
        String text = buildSortedQuery(params) + signkey;
        byte[] bytes = null;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bytes == null) {
            return "";
        }

        byte[] newbytes;
        if (body != null) {
            newbytes = new byte[bytes.length + body.length];
            System.arraycopy(bytes, 0, newbytes, 0, bytes.length);
            System.arraycopy(body, 0, newbytes, bytes.length, body.length);
        } else {
            newbytes = bytes;
        }
        HexDigest f = new HexDigest();
        String sign = f.digest(newbytes);
        return sign;
    }

    /**
     * Sorts entries by key with String.compareTo, so "_t" sorts before lowercase keys; each key
     * and value are appended with no separators, the value through its toString.
     */
    private static String buildSortedQuery(Hashtable<String, Object> params) {
        StringBuilder builder = new StringBuilder();

        List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        for (Map.Entry<String, Object> entity : entries) {
            builder.append(entity.getKey() + entity.getValue());
        }
        return builder.toString();
    }
}
