/*
 * Takes registration ids from the vivo push SDK and, through broadcastRegId, which VivoPushManager
 * also calls, stores the id and announces it in a broadcast limited to this app's package.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMsgReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String s) {
        // Empty ids are dropped, so this path never overwrites a stored id with an empty one.
        if (!TextUtils.isEmpty(s)) {
            broadcastRegId(context, s);
        }
    }

    /**
     * 保存并广播regID
     */
    public static void broadcastRegId(Context context, String regID) {
        VivoPushPrefs.saveRegId(context, regID);
        String receiverAction = String.format("", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(receiverAction);
        // setPackage limits delivery to receivers in this app. The extras carry the id and the
        // fixed type code 105.
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", regID);
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 105);
        context.sendBroadcast(intent);
    }
}
