/*
 * Keeps the device's push registration. initPush starts the push manager, and the registration id
 * and its numeric type are stored in AppPreference. reportDevice sends them to the device report
 * endpoint through PushReporter. resendRegistration re-reads the stored pair and places the id in
 * the argument slot its type selects. The shared static lastReportedRegId holds the id last sent
 * and is cleared to null when the server does not confirm it.
 */
package com.dalvotix.client.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.util.ToolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrar {

    public static void restartPush(Context context) {
        KGLog.e("GetuiSdkDemo", "restartPush SDK");
    }


    /**
     * A null application is ignored. The manager is configured by initPush before start is called
     * on it.
     */
    public static void initPush(Application mApp, boolean isNotificationEnabled) {
        if(mApp == null) {
            return;
        }
        //初始化推送代码
        WsingPushManager.getInstance().initPush(mApp,isNotificationEnabled);
        //开始注册推送
        WsingPushManager.getInstance().start(mApp);
    }

    private static final String MUSIC_QUALITY_SP = "MusicQuality";

    /**
     * Reads the "sing_push_turned" flag from the "MusicQuality" preference file and defaults to
     * true when it was never set.
     */
    public static boolean isPushEnabled(Context context) {
        return ToolUtils.getPrefValue(MUSIC_QUALITY_SP, context,
                "sing_push_turned", true);
    }


    public static void savePushRegId(String pushRegId) {
        AppPreference.getInstance().putString("pushRegid", pushRegId);
        KGLog.showMethodStack();
    }

    public static String getPushRegId() {
        return AppPreference.getInstance().getString("pushRegid", "");
    }

    /**
     * Returns -1 when no type was ever saved; resendRegistration matches no case for -1 and sends
     * nothing.
     */
    public static int getPushRegType(){
        return  AppPreference.getInstance().getInt("pushRegType",-1);
    }

    public static void savePushRegType(int type){
        AppPreference.getInstance().putInt("pushRegType", type);
    }

    public static void resendRegistration() {
        final String pushRegId = PushRegistrar.getPushRegId();
        int pushRegType=getPushRegType();
        // No id has been stored yet, so there is nothing to resend.
        if(TextUtils.isEmpty(pushRegId)) {
            return;
        }
        // Each known type puts the id in one slot: 101 as hw_token, 104 as pushRegid, 105 as
        // vivoToken, and 102 as xm_regid, the same four types postDeviceReport accepts. Any other
        // type sends nothing.
        switch (pushRegType){
            case 101:
                reportDevice(pushRegId,null,null,null,pushRegType);
                break;
            case 104:
                reportDevice(null,pushRegId,null,null,pushRegType);
                break;
            case 105:
                reportDevice(null,null,pushRegId,null,pushRegType);
                break;
            case 102:
                reportDevice(null,null,null,pushRegId,pushRegType);
                break;
        }

    }


    public static void retryRegistration() {
        resendRegistration();
    }


    public static void reportDevice(final String hw_token, final String pushRegid, final String vivoToken, final String xm_regid,final int pushType){
        try {
            // The id recorded is whatever pickFirstNonEmpty returns from the four candidates;
            // resendRegistration passes only one non-null value.
            final String pickedRegId = KugouPushBroadcastReceiver.pickFirstNonEmpty(hw_token, pushRegid,vivoToken, xm_regid);

            // Set before the request goes out, so the field already holds the id while the report
            // is in flight. The callbacks below then keep or clear it.
            KugouPushBroadcastReceiver.lastReportedRegId = pickedRegId;

            if (KGLog.isDebug()) KGLog.d("KPush", "开始上报：" + pickedRegId);
            PushReporter.getInstance().postDeviceReport(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject jo, int id) {
                    if (KGLog.isDebug()) KGLog.d("KPush", "上报：" + jo);

                    // Only status 1 keeps the id. Any other status, including a missing one
                    // (optInt gives 0), resets it to null, as a network error does.
                    if (jo.optInt("status") == 1) {
                        KugouPushBroadcastReceiver.lastReportedRegId = pickedRegId;
                    } else {
                        KugouPushBroadcastReceiver.lastReportedRegId = null;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error, int id) {
                    if (KGLog.isDebug()) KGLog.d("KPush", "上报失败");
                    KugouPushBroadcastReceiver.lastReportedRegId = null;
                }
            }, 1, hw_token, pushRegid, vivoToken, xm_regid,pushType, "pushId");
        } catch (JSONException e) {
            // A JSONException from building the request body ends up here. By then
            // lastReportedRegId is already set, and neither callback runs.
            e.printStackTrace();
        }
    }

}
