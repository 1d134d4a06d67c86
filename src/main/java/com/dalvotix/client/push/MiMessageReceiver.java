/*
 * Receives Xiaomi push callbacks. Arrival, pass-through and command results are only logged. A
 * notification click wraps the message content in a MsgEntity. If the app is not running, the
 * entity is sent to an activity in a new task; if it is, PushRouter handles it. A successful
 * "register" result is sent on as a package-only broadcast with type 102, in the extra layout
 * KugouPushBroadcastReceiver reads for registrations.
 */
package com.dalvotix.client.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvotix.client.push.entity.MsgEntity;
import com.dalvotix.client.util.ToolUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

    private final static String TAG = "xiaomiMiPushManager";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage content:" + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked content:" + message.toString());
        // The same action string tags the MsgEntity and is the intent action in
        // startMessageActivity.
        MsgEntity msg = MsgEntity.build(message.getContent(), "com.dalvotix.client.action.mi_message_push");
        boolean runing = ToolUtils.isAppRunning(context);
        if (!runing) {
            startMessageActivity(context, msg);
        } else {
            PushRouter.route(context, msg);
        }
    }

    private void startMessageActivity(Context context, MsgEntity msg) {
        Intent intent = new Intent();
        intent.setAction("com.dalvotix.client.action.mi_message_push");
        // A receiver's Context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        context.startActivity(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived content:" + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult command:" + message.toString());
    }

    /**
     * 注册成功后把regId广播给KugouPushBroadcastReceiver
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult command:" + message.toString());
        String command = message.getCommand();

        List<String> arguments = message.getCommandArguments();

        // The token is the first command argument. With no arguments it stays null and the
        // broadcast still goes out. KugouPushBroadcastReceiver then finds an empty id and no
        // PushConfig, and does nothing.
        String newToken = null;
        if (arguments != null && arguments.size() > 0) {
            newToken = arguments.get(0);
        }

        if ("register".equals(command)) {
            // Only result code 0 sends a broadcast. Other results of the register command are just
            // logged.
            if (message.getResultCode() == 0) {
                // Gives "<package>_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED", for example
                // "com.dalvotix.client_KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED". setPackage limits
                // delivery to this app's own receivers.
                String accAction = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intentDeleteToken = new Intent(accAction);
                intentDeleteToken.setPackage(context.getPackageName());
                intentDeleteToken.putExtra("KUGOU_CX_PUSH_REGISTER_ID", newToken);
                intentDeleteToken.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 102);
                context.sendBroadcast(intentDeleteToken);
            }
        }
    }
}
