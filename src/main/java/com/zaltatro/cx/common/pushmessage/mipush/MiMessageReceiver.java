/*
 * Turns Xiaomi push SDK callbacks into in-app broadcasts. Three message callbacks each copy the
 * message's fields into a PushConfig and broadcast it under an action built from the package name.
 * The register result is first reported as success or failure to the static resultCallback held by
 * MiPushChannel. On success only, the registration ID is then broadcast through sendRegisterId.
 * The remaining callbacks only log or defer to the SDK base class.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltatro.cx.common.pushmessage.model.PushConfig;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushManager";

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        // Defers entirely to the SDK base class, so no broadcast is sent for this callback.
        super.onReceiveMessage(context, miPushMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        String extra = miPushMessage.getContent();
        // The action is the package name, an underscore, then a fixed suffix, so each app that
        // embeds this code gets its own action.
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        // The first two constructor arguments are what tell the three message callbacks apart: 3
        // and false here, 4 and true for a clicked notification, 2 and false for an arrived one.
        // The third argument is the same in all three.
        PushConfig config = new PushConfig(3,false,"platform_xiaomi");
        // Fields are not mapped by name: the message content becomes the URL, the description the
        // image URL, the title the action and the message ID the content.
        config.setUrl(extra);
        // Restricting the intent to this app's own package keeps the broadcast inside the app.
        intent.setPackage(context.getPackageName());
        config.setImageUrl(miPushMessage.getDescription());
        config.setAction(miPushMessage.getTitle());
        config.setContent(miPushMessage.getMessageId());
        // PushConfig is put in as a single extra, so for this putExtra call to compile it must be
        // Parcelable or Serializable.
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", config);
        context.sendBroadcast(intent);

        Log.d(TAG, "onReceivePassThroughMessage content:" + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        String extra = miPushMessage.getContent();
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        // Only the click path passes true as the second constructor argument.
        PushConfig config = new PushConfig(4,true,"platform_xiaomi");
        config.setUrl(extra);
        intent.setPackage(context.getPackageName());
        config.setImageUrl(miPushMessage.getDescription());
        config.setAction(miPushMessage.getTitle());
        config.setContent(miPushMessage.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", config);
        context.sendBroadcast(intent);

        Log.d(TAG, "onNotificationMessageClicked content:" + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        String extra = miPushMessage.getContent();
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        PushConfig config = new PushConfig(2,false,"platform_xiaomi");
        config.setUrl(extra);
        intent.setPackage(context.getPackageName());
        config.setImageUrl(miPushMessage.getDescription());
        config.setAction(miPushMessage.getTitle());
        config.setContent(miPushMessage.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", config);
        context.sendBroadcast(intent);

        Log.d(TAG, "onNotificationMessageArrived content:" + miPushMessage.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onCommandResult command:" + miPushCommandMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onReceiveRegisterResult command:" + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The first command argument, or null when the list is null or empty. For a successful
        // register command it is what gets broadcast below as the registration ID.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Results for any other command are logged above and otherwise ignored.
        if ("register".equals(command)) {
            if (MiPushChannel.resultCallback != null) {
                // A result code of 0 counts as success, giving (true, 0). Any other code gives
                // false plus the long code narrowed to int, which keeps only its low 32 bits.
                MiPushChannel.resultCallback.onResult(miPushCommandMessage.getResultCode() == 0, (int) miPushCommandMessage.getResultCode());
            }
            // The ID is broadcast only on success, and only after the callback has been told, so a
            // failed registration never reaches the broadcast.
            if (miPushCommandMessage.getResultCode() == 0) {
                sendRegisterId(context, cmdArg1);
            }
        }
    }

    /**
     * Uses the same action and package restriction as the message broadcasts. Instead of a
     * PushConfig it carries the ID and the channel number 102, while the OPPO register callback
     * sends 104 under the same keys.
     */
    public static void sendRegisterId(Context context, String registerId) {
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", registerId);
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 102);
        context.sendBroadcast(intent);
    }
}
