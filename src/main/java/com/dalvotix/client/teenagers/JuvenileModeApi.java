/*
 * Sends three juvenile-mode calls (enable, disable and verify) to the server, and all three go
 * through one shared request builder. The builder puts the user, device and time fields in the
 * clear. It wraps a fresh random AES key with RSA, then AES-encrypts the device id and password
 * with that key. The signed JSON body is posted through HttpRequestHelper, and the caller's
 * listener gets the response under its own what and tag values. The singleton keeps no state
 * between calls.
 */
package com.dalvotix.client.teenagers;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.login.api.AesUtil;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.ums.request.crypto.RsaUtil;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class JuvenileModeApi {

    /**
     * The holder idiom creates the one instance lazily: the JVM initialises InstanceHolder on
     * first access, so no locking is needed.
     */
    public static JuvenileModeApi getInstance() {
        return JuvenileModeApi.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final JuvenileModeApi INSTANCE = new JuvenileModeApi();
    }

    public void enableJuvenileMode(JsonResponseListener2 listener, String pwd, int what, String tag) {
        postJuvenileRequest("https://api.example/user/enable_juvenile_mode", listener, pwd, what, tag);
    }

    public void disableJuvenileMode(JsonResponseListener2 listener, String pwd, int what, String tag) {
        postJuvenileRequest("https://api.example/user/disable_juvenile_mode", listener, pwd, what, tag);
    }

    public void verifyJuvenileMode(JsonResponseListener2 listener, String pwd, int what, String tag) {
        postJuvenileRequest("https://api.example/user/verify_juvenile_mode", listener, pwd, what, tag);
    }

    private void postJuvenileRequest(String url, JsonResponseListener2 listener, String pwd, int what, String tag) {
        try {
            JSONObject paramJson = new JSONObject();
            // Logged-out users send user_id 0 instead of a real id.
            if (MyApplication.getInstance().isLogin) {
                paramJson.put("user_id", UserApi.getUserId());
            } else {
                paramJson.put("user_id", 0);
            }

            String deviceId = DeviceIdProvider.getDeviceId(MyApplication.getContext());
            // The same clientTime value goes into both the clear body and the RSA-wrapped key
            // block.
            String clientTime = String.valueOf(System.currentTimeMillis());
            paramJson.put("device_id", deviceId);
            paramJson.put("clienttime_ms", clientTime);

            // A new AES key is made for each request, and only the RSA-encrypted data field
            // carries it, so params can be read only after data is unwrapped.
            String aesKey = AesUtil.randomKey();
            JSONObject aesKeyJson = new JSONObject();
            aesKeyJson.put("clienttime_ms", clientTime);
            aesKeyJson.put("key", aesKey);

            // The key block, holding clienttime_ms and key, is encrypted with the RSA key string
            // given here and sent as data.
            String data = RsaUtil.encrypt(aesKeyJson.toString(), "MIGfMA0GCSyZCXs8VSOWUYHYL3LIKVOIdWAPaHFxgT8PT0KRs6dEi6MuGZUwJj5xPpnlcm6FU8GhmnW1eJvLS2yoXtZ2bow8BOgjeEA8LZD65h72mBYrCNSCaU57940AFQvPkWBIDsXp2c03WVwa4USxppV+8vJF04+waR0+snvRouivJebGzl78QMyE3/eu87O0Iob3nWH2rqv1dtWDCHNJ");

            paramJson.put("data", data);

            if (KGLog.isDebug()) {
                KGLog.d("青少年", "pkJson clienttime_ms:" + clientTime);
            }

            // The password and device id are sent only inside params, encrypted with this
            // request's AES key.
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("device_id", deviceId);
            paramsJson.put("pwd", pwd);
            String params = AesUtil.encrypt(paramsJson.toString(), aesKey);
            paramJson.put("params", params);
            if (KGLog.isDebug()) {
                KGLog.d("青少年", "paramsJson device_id:" + deviceId);
            }
            if (KGLog.isDebug()) {
                KGLog.d("青少年", "params:" + paramJson.toString());
            }

            // The URL is signed over the finished body, so every field must already be in
            // paramJson before this call.
            HttpRequestHelper.post(listener, UrlSigner.signUrlWithJson(url, paramJson), paramJson, what, tag);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
