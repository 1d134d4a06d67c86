/*
 * Reads the app's push broadcast, which carries either a registration id from a vendor channel or
 * a PushConfig message. A registration is saved through PushRegistrar and then reported with the
 * id placed in one of four argument slots chosen by its type. Type 101 also uploads the id through
 * PushReporter and caches it under "HWToken". A message's url is parsed as JSON and dropped unless
 * it is marked formal; it then either opens an activity or goes to PushMessageHandler.
 * MiMessageReceiver and VivoPushMsgReceiver send this same extra layout with types 102 and 105.
 */
package com.dalvotix.client.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.cx.common.pushmessage.model.PushConfig;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.app.AppPreference;

import org.json.JSONObject;

public class KugouPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared by every receiver instance. reportRegId skips a report only when
     * this equals the picked id, and while it is null every call reports.
     */
    public static String lastReportedRegId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        String regId = bundle.getString("KUGOU_CX_PUSH_REGISTER_ID");
        KGLog.d("KPush", "onReceive："+regId);
        int regType = bundle.getInt("KUGOU_CX_PUSH_REGISTER_TYPE", -1);
        // A broadcast counts as a registration only when the id is non-empty and the type is
        // positive; a missing type reads as -1. Anything else is treated as a push message, and it
        // is dropped if it has no PushConfig extra.
        if (!TextUtils.isEmpty(regId) && regType > 0) {
            handleRegId(context, regId, regType);
        } else {
            PushConfig pushConfig = (PushConfig) bundle.getSerializable("KUGOU_CX_PUSH_EXTRA_EXTRA");
            if (pushConfig == null) {
                return;
            }
            handlePushMessage(context, pushConfig);
        }
    }

    private void handlePushMessage(Context context, PushConfig pushConfig) {
        String url = pushConfig.getUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject obj = new JSONObject(url);
                // A missing "isFormal" reads as false, so {"a":1} is dropped while
                // {"isFormal":true} goes on.
                boolean isFormal = obj.optBoolean("isFormal", false); // 线上push
                if (!isFormal) {
                    KGLog.d("KPush", "release包，收到测试环境推送，不作处理");
                    return;
                }
                // Routing: an enabled id 4 opens an activity. With "customContent" present, only
                // id 3 is dispatched. Without it, any id is dispatched.
                if (pushConfig.getId() == 4 && pushConfig.getEnabled()) {
                    context.startActivity(
                            PushNotifier.getInstance().createPushIntent(url, pushConfig.getContent()));
                } else {
                    if (!obj.isNull("customContent")) {
                        if (pushConfig.getId() == 3) {
                            PushMessageHandler.getInstance().dispatchPush(obj, pushConfig.getContent());
                        }
                    } else {
                        PushMessageHandler.getInstance().dispatchPush(obj, pushConfig.getContent());
                    }
                }
            } catch (Exception e) {
                // JSON errors and failures to start the activity are printed and go no further.
                e.printStackTrace();
            }
        }
    }

    private void handleRegId(Context context, String regId, int regType) {
        KGLog.d("KPush", "收到regId："+regId);
        KGLog.d("KPush", "regType："+regType);
        // Id and type are stored before the switch, so a type with no case is still saved but not
        // reported.
        PushRegistrar.savePushRegId(regId);
        PushRegistrar.savePushRegType(regType);

        // Slot order is getuiId, hwId, vivoId, xmId. Type 101 uses the first slot, 102 (sent by
        // Mi) the fourth, 104 the second and 105 (sent by Vivo) the third.
        switch (regType) {
            case 101:
                reportRegId(regId, null, null, null, regType);
                uploadHwToken(regId, regType);
                break;
            case 102:
                reportRegId(null, null, null, regId, regType);
                break;
            case 104:
                reportRegId(null, regId, null, null, regType);
                break;
            case 105:
                reportRegId(null, null, regId, null, regType);
                break;
            default:
                break;
        }
    }

    public void reportRegId(String getuiId, String hwId, String vivoId, String xmId, int regType) {
        // Exactly one slot is filled, so the pick is that id.
        String pickRegId = pickFirstNonEmpty(getuiId, hwId, vivoId, xmId);
        if (pickRegId != null
                && lastReportedRegId != null && pickRegId.equals(lastReportedRegId)) {
            //如果已经上报过，则不重复上报
            KGLog.d("KPush","已经上报了");
            return;
        }
        PushRegistrar.reportDevice(getuiId, hwId, vivoId, xmId, regType);
    }

    /**
     * 找到第一个非空字符串，都为空时返回空串
     * @param getuiId
     * @param hwId
     * @param vivoId
     * @param xmId
     * @return
     */
    public static String pickFirstNonEmpty(String getuiId, String hwId, String vivoId, String xmId) {
        // The order of the checks sets the priority. For example, (null, "h1", "v1", null) gives
        // "h1".
        String regId = "";
        if (!TextUtils.isEmpty(getuiId)) {
            regId = getuiId;
        } else if (!TextUtils.isEmpty(hwId)) {
            regId = hwId;
        } else if (!TextUtils.isEmpty(vivoId)) {
            regId = vivoId;
        } else if (!TextUtils.isEmpty(xmId)) {
            regId = xmId;
        }
        return regId;
    }

    private void uploadHwToken(final String regId, int regType) {
        // Holds the id of the last successful upload, or "" after a failed one.
        String hwToken = AppPreference.getInstance().getString("HWToken", "");
        /*
         * 当hwToken非空，且为当前regId时，表明已上报，不再重复上传
         * 或当前没有regId，则也不做重复上传
         */
        if (!TextUtils.isEmpty(hwToken) && (TextUtils.isEmpty(regId) || regId.equals(hwToken))) {
            KGLog.d("KPush", "regId 已上传: " + hwToken);
        } else {
            // Success stores regId so the same id is not sent again. An error stores "", which
            // makes the next registration try again. With hwToken "abc", regId "abc" is skipped
            // and "xyz" is uploaded.
            PushReporter.getInstance().reportSonglistCopy(new JsonResponseListener2() {
                @Override
                public void onResponseJson(JSONObject response, int id) {
                    AppPreference.getInstance().putString("HWToken", regId);
                }

                @Override
                public void onErrorResponse(VolleyError error, int id) {
                    AppPreference.getInstance().putString("HWToken", "");
                }
            }, 1, regId, regType, "pushId");
        }
    }

}
