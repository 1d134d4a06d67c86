/*
 * Receives Vivo push callbacks and forwards a non-empty registration id. The id goes out as a
 * type-105 broadcast on the same package-only action the Mi receiver uses, in the extra layout
 * KugouPushBroadcastReceiver reads, which then saves the id and reports it in the vivo slot.
 * openApp starts a new-task activity for the VIEW_VIVO action with the payload in a "data" extra.
 */
package com.dalvotix.client.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMsgReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "VivoPushMsgReceiver";

    private void openApp(Context context, String data) {

        try {
            Intent intent = new Intent();
            intent.setAction("com.dalvotix.client.push.VIEW_VIVO");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", data);
            // Start failures, such as no activity for the action, are printed rather than thrown
            // out of the receiver.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regID) {
        // A null or empty id is ignored, so no registration broadcast with a blank id is sent.
        if (!TextUtils.isEmpty(regID)) sendRegisterId(context, regID);
    }

    /**
     * Static and package-private, so other code in the push package can send a Vivo token without
     * a receiver instance.
     */
    static void sendRegisterId(Context context, String token) {
        KGLog.d(TAG, "sendRegisterId:" + token);
        String accAction = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent i = new Intent(accAction);
        i.setPackage(context.getPackageName());
        i.putExtra("KUGOU_CX_PUSH_REGISTER_ID", token);
        i.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 105);
        context.sendBroadcast(i);
    }
}
