package com.zaltatro.common.dfid;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.ApiUrls;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the encrypted device fingerprint and stores the device finger id the server gives back.
 * Runs on the caller's thread.
 */
public class DeviceFingerIdRequest {

    /**
     * @param key     the key the fingerprint was encrypted with
     * @param data    the encrypted fingerprint, Base64
     * @param platId  the platform id
     * @param dfid    the device finger id stored so far ("" for none)
     * @return the scheme to send with next time (1 = the full fingerprint), or -1 on failure
     */
    public static int request(String key, String data, int platId, String dfid) {
        FormBody body = new FormBody.Builder()
                .add("p", key == null ? "" : key)
                .add("data", data == null ? "" : data)
                .add("platid", String.valueOf(platId))
                .add("dfid", dfid == null ? "" : dfid)
                .build();
        Request request = new Request.Builder().url(ApiUrls.apiGoUrl + "dfid/register").post(body).build();
        Response response = null;
        try {
            response = OkHttpClientUtil.getInstall().getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return -1;
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject result = json.optJSONObject("data");
            if (json.optInt("status") != 1 || result == null) {
                return -1;
            }
            String newId = result.optString("dfid");
            int scheme = result.optInt("scheme", 2);
            if (newId.length() > 0) {
                AppCommonPref.getInstance().putString("key_device_finger_id_date", newId);
                DeviceFingerId.deviceFingerId = newId;
            }
            AppCommonPref.getInstance().putInt("key_device_finger_id_scheme", scheme);
            return scheme;
        } catch (Exception e) {
            KGLog.d("DeviceFingerIdRequest", "request failed: " + e);
            return -1;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
