/*
 * Signs request parameters and builds query strings. The signature is the MD5 of a SignUtils-built
 * source plus a salt suffix, reduced to lowercase hex characters 8 to 23. buildSignedQuery signs a
 * copy of the params with a fixed version and platform, then lists the params, those two fields
 * and the sign. addCommonParams changes the caller's TreeMap in place, adding sign last.
 */
package com.zaltatro.svcommon.svedit.dynamicres;

import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.shortvideo.media.utils.MD5Utils;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.SignUtils;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SvDyResSigner {
    public static String buildSignedQuery(JSONObject params) {
        JSONObject signParams = new JSONObject();
        try {
            if (params != null) {
                // Copying through JSON text keeps the added version and platform out of the
                // caller's object.
                signParams = new JSONObject(params.toString());
            }
            signParams.putOpt("version", 10001);
            signParams.putOpt("platform", "13");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The signed text holds the same version and platform that the query appends below.
        String sign = signString(false, signParams.toString());
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            final Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Keys and values are appended without URL encoding.
                builder.append(key).append("=").append(params.opt(key)).append("&");
            }
        }
        builder.append("version").append("=").append(10001).append("&");
        builder.append("platform").append("=").append("13").append("&");
        builder.append("sign").append("=").append(sign);
        return builder.toString();
    }

    public static String appendQuery(String api, JSONObject params) {
        String query = buildSignedQuery(params);
        // "x?a=1&" gets the query directly, "x?a=1" gets "&" first, and "x" gets "?" first.
        if (api.contains("?")) {
            if (api.endsWith("&")) {
                api += query;
            } else {
                api = api + "&" + query;
            }
        } else {
            api = api + "?" + query;
        }

        return api;
    }

    public static String signString(boolean isRelease, String input) {
        String encode;
        try {
            String source = SignUtils.buildSignSource(isRelease, SignUtils.normalizeQuery(input));
            source += "SIGN_SALT_PLACEHOLDER";
            String tempSign = MD5Utils.getMd5(source);
            if (!TextUtils.isEmpty(tempSign)) {
                // This keeps 16 characters, the middle half of a 32-character hex digest; a
                // shorter digest throws, and the catch turns that into "".
                encode = tempSign.substring(8, 24).toLowerCase();
            }else {
                encode = "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            encode = "";
        }
        return encode;
    }

    /**
     * Same as signString, except the sorted map goes straight to SignUtils without normalizing a
     * query string.
     */
    public static String signMap(boolean isRelease, TreeMap<String, String> params) {
        String encode;
        try {
            String source = SignUtils.buildSignSource(isRelease, params);
            source += "SIGN_SALT_PLACEHOLDER";
            String tempSign = MD5Utils.getMd5(source);
            if (!TextUtils.isEmpty(tempSign)) {
                encode = tempSign.substring(8, 24).toLowerCase();
            }else {
                encode = "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            encode = "";
        }
        return encode;
    }

    public static void addCommonParams(TreeMap<String, String> params){
        // Here the version is the app's version code, not the fixed 10001 used in
        // buildSignedQuery.
        params.put("version", String.valueOf(DeviceInfo.getVersionCode(SvEnvInnerManager.getInstance().getContext())));
        params.put("platform", "13");
        // Signing happens before "sign" is put in, so the signature never covers itself.
        String sign = signMap(false, params);
        params.put("sign",sign);
    }

}
