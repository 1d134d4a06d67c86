/*
 * Sends push-related reports to the server. postDeviceReport chooses an api key and secret by
 * registration type and puts the key and a seconds timestamp in the query string. It builds a JSON
 * body with user, device, channel, notification switch and whichever push ids are non-empty, signs
 * query plus body with computeSign, and posts it through HttpRequestHelper. reportSonglistCopy
 * sends registration details as plain parameters to a separate endpoint. The single instance sits
 * in a holder class that the JVM initialises lazily, and only once.
 */
package com.dalvotix.client.push;

import android.net.Uri;
import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.apmlib.common.UrlUtils;
import com.zaltatro.common.util.AppContextProvider;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.util.DeviceIdProvider;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReporter {
    private static class PushReporterHolder {
        static final PushReporter INSTANCE = new PushReporter();
    }

    public static PushReporter getInstance() {
        return PushReporterHolder.INSTANCE;
    }


    /**
     * Sends regid, regtype, IMEI and model, plus userid only for a logged-in user. The id
     * parameter is fixed at 50 for every call.
     */
    public void reportSonglistCopy(JsonResponseListener2 listener, int id,
                                   String registrationId, int regType, String tag) {
        final String url = ApiUrls.apiBaseUrl + "songlist/copy";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(50));
        int userId = UserApi.getUserId();
        if (userId > 0) {
            params.put("userid", String.valueOf(userId));
        }

        params.put("regid", registrationId);
        params.put("regtype", String.valueOf(regType));
        params.put("imei", ToolUtils.getIMEI(MyApplication.getContext()));
        params.put("model", ToolUtils.getMODEL());

        HttpRequestHelper.request(listener, url, params, id, tag);
    }

    public void postDeviceReport(JsonResponseListener2 listener, int id, String hw_token, String pushRegid, String vivoToken, String xm_regid,int regType, String tag) throws JSONException {
        final String url = "http://push.musicapp.example/v1/report/device";
        String apiKey;
        String appSecret;
        // Each of the four known types selects its own key and secret pair. Any other type returns
        // without sending, so the listener is never called and no exception is thrown.
        switch (regType) {
            case 101:
                apiKey = "YOUR_HW_PUSH_API_KEY";
                appSecret = "YOUR_HW_PUSH_APP_SECRET";
                break;
            case 104:
                apiKey = "YOUR_MOBILE_PUSH_API_KEY";
                appSecret = "YOUR_MOBILE_PUSH_APP_SECRET";
                break;
            case 105:
                apiKey = "YOUR_VIVO_PUSH_API_KEY";
                appSecret = "YOUR_VIVO_PUSH_APP_SECRET";
                break;
            case 102:
                apiKey = "YOUR_XM_PUSH_API_KEY";
                appSecret = "YOUR_XM_PUSH_APP_SECRET";
                break;
            default:
                return;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
        urlParams.put("apikey", apiKey);

        // Timestamp in whole seconds, e.g. 1700000000123 ms becomes "1700000000". It is part of
        // the signed input, so the sign matches only this exact value.
        urlParams.put("_t", String.valueOf(System.currentTimeMillis() / 1000));

        for (String key : urlParams.keySet()) {
            builder.appendQueryParameter(key, urlParams.get(key));
        }

        JSONObject jo = new JSONObject();
        int uid = UserApi.getUserId();
        // A logged-out user, with an id of 0 or less, is reported as uid 0.
        if (uid > 0) {
            jo.put("uid", uid);
        } else {
            jo.put("uid", 0);
        }
        jo.put("device", DeviceIdProvider.getDeviceId(MyApplication.getContext()));
        jo.put("version", 610960);
        jo.put("channel", ToolUtils.getChannelName());
        jo.put("switch", DeviceIdProvider.isNotificationEnabled(MyApplication.getContext()) ? "1" : "0");
        // Only non-empty ids are added, so the body holds just the push keys the caller filled in.
        if (!TextUtils.isEmpty(hw_token)) {
            jo.put("hw_token", hw_token);
        }
        if (!TextUtils.isEmpty(pushRegid)) {
            jo.put("registration_id", pushRegid);
        }
        if (!TextUtils.isEmpty(vivoToken)) {
            jo.put("vivo_regid",vivoToken);
        }
        if (!TextUtils.isEmpty(xm_regid)) {
            jo.put("xm_regid", xm_regid);
            //分渠道上报
            if(!UrlUtils.encode(AppContextProvider.getChannel()).toLowerCase().equals("xiaomi")){
                jo.put("plat_other", 1);
            }
        }
        // The sign is computed before it is appended, so it covers apikey and _t but not itself.
        // The body it signs is jo.toString() of the same object that is then posted.
        String sign = computeSign(appSecret, urlParams, jo.toString());
        builder.appendQueryParameter("sign", sign);

        HttpRequestHelper.post(listener, builder.toString(), jo, id, tag);
    }

    /**
     * Concatenates query keys and values in sorted key order, then the secret, then the body if
     * there is one, and returns the lowercase MD5 hex. Example: apikey=K and _t=100 with secret S
     * and body B give the input "_t100apikeyKSB", because '_' sorts before 'a'.
     */
    public static String computeSign(String appSecret, Map<String, String> queryParams, String body) {
        StringBuilder sb = new StringBuilder();
        appendSortedParams(sb, queryParams);
        sb.append(appSecret);
        if (!TextUtils.isEmpty(body)) {
            sb.append(body);
        }
        return MD5Util.MD5S(sb.toString()).toLowerCase(Locale.US);
    }

    private static void appendSortedParams(StringBuilder sb, Map<String, String> params) {
        // Sorting makes the result independent of the map's insertion order. String natural order
        // compares UTF-16 code units and is case-sensitive.
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            sb.append(key);
            sb.append(params.get(key));
        }
    }


}
