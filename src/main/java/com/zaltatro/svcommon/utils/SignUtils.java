package com.zaltatro.svcommon.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** Helpers for signing request parameters, and a JSON dump for logs. */
public class SignUtils {

    private static final Gson GSON = new Gson();

    /** The parameters of a JSON object as text, sorted by key; not a JSON object gives none. */
    public static TreeMap<String, String> normalizeQuery(String json) {
        TreeMap<String, String> params = new TreeMap<>();
        if (json == null) {
            return params;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, String.valueOf(object.opt(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The text that is hashed: each parameter as key=value in key order, joined by "&". The same
     * text is built for release and test servers.
     */
    public static String buildSignSource(boolean isRelease, TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return builder.toString();
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
