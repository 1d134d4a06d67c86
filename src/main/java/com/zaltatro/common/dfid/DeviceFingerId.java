/*
 * Collects a device fingerprint on a background thread, encrypts it and hands it to
 * DeviceFingerIdRequest. The integer that call returns decides whether a second attempt follows. A
 * stored scheme picks the full bean (scheme 1, or no stored date) or the small bean. A static flag
 * makes a thread started during a request return at once. getDeviceFingerIdValue returns a cached
 * id and falls back to a stored preference.
 */
package com.zaltatro.common.dfid;

import android.text.TextUtils;

import com.zaltatro.common.dfid.utils.Base64Encoder;
import com.zaltatro.common.dfid.utils.DeviceFingerModel;
import com.zaltatro.common.dfid.utils.HexUtils;
import com.zaltatro.common.dfid.utils.SmallDeviceFingerModel;
import com.zaltatro.common.player.kugouplayer.PlayerCrypto;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.util.GsonUtil;

public class DeviceFingerId {
    public static String deviceFingerId = "";
    /**
     * True only while requestFingerId runs. The finally block resets it, so it clears after
     * success and after failure alike.
     */
    private static boolean requesting = false;

    public static void updateDeviceFingerId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (requesting) {
                    KGLog.d("UpdateDeviceIdModel", "正在处理请求");
                    return;
                }
                // The scheme starts from the preference, or 1 when unset, and is then replaced by
                // the request's result. Trace: if the first call returns 1, a second request is
                // sent with scheme 1 again; a return of -1 or any other value ends the thread.
                int scheme = AppCommonPref.getInstance().getInt("key_device_finger_id_scheme", 1);
                scheme = requestFingerId(scheme);
                if (scheme == 1) {
                    scheme = requestFingerId(scheme);
                }
            }

            private int requestFingerId(int scheme) {
                requesting = true;
                PlayerCrypto.EncryptResult result = null;
                try {
                    String date = getStoredDate();

                    String json;
                    // The full bean is sent when no date is stored or when the scheme is 1. Only a
                    // stored date together with another scheme sends the small bean.
                    if (TextUtils.isEmpty(date) || scheme == 1) {
                        DeviceFingerModel.DeviceFingerBean bean = DeviceFingerModel.getInstance().collectDeviceFinger();
                        json = GsonUtil.getInstall().toJson(bean);
                    } else {
                        SmallDeviceFingerModel.SmallDeviceFingerBean bean = SmallDeviceFingerModel.getInstance().collectDeviceFinger();
                        json = GsonUtil.getInstall().toJson(bean);
                    }
                    result = PlayerCrypto.encrypt(json.getBytes());

                    if (result != null) {
                        // result.data is read as a hex string, turned into bytes and
                        // Base64-encoded. It is then sent with the key and the stored date.
                        return DeviceFingerIdRequest.request(
                                result.key,
                                Base64Encoder.encode(
                                        HexUtils.hexStringToBytes(
                                                new String(result.data)
                                        )
                                ),
                                1, date);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                } finally {
                    requesting = false;
                }
                // Reached when encryption yields null or anything is thrown, Errors included.
                return -1;
            }
        }).start();
    }

   private static String getStoredDate() {
       return AppCommonPref.getInstance().getString("key_device_finger_id_date", "");
    }

    public static String getDeviceFingerIdValue() {
        // Any value other than "-" is returned as it stands, including the initial one. Only "-"
        // falls back to the stored preference, which is then cached in the static field. An empty
        // preference leaves "-" in place.
        if (!TextUtils.equals(deviceFingerId, "-")) {
            return deviceFingerId;
        }
        String s = getStoredDate();
        if (TextUtils.isEmpty(s)) {
            return "-";
        }
        deviceFingerId = s;
        return deviceFingerId;


    }
}
