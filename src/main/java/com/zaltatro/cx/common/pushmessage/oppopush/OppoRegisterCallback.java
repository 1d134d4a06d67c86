/*
 * Receives Heytap registration results and turns a successful one into an in-app broadcast.
 * onRegister reports the outcome to the optional PushResultCallback. It then stores the
 * registration ID with HeytapPushManager and broadcasts it with channel number 104, under the same
 * package-derived action the Xiaomi receiver uses. The other result methods only log when debug is
 * on.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.zaltatro.cx.common.pushmessage.listener.PushResultCallback;

class OppoRegisterCallback implements ICallBackResultService {

    private Context context;
    private PushResultCallback callback;
    private boolean debug = false;

    OppoRegisterCallback(Context context, boolean debug) {
        this.context = context;
        this.debug = debug;
    }

    /**
     * Must be called before the SDK invokes onRegister, or that result is not reported.
     */
    public void setCallback(PushResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRegister(int code, String s) {
        if (callback != null) {
            // Code 0 means success and gives (true, 0). Any other code gives (false, code), and
            // nothing is stored or broadcast.
            callback.onResult(code == 0, code);
        }
        if (code == 0) {
            // The ID is stored in the SDK before the broadcast goes out.
            HeytapPushManager.setRegisterID(s);
            // A null context skips only the broadcast, not the stored ID or the log.
            if (context != null) {
                String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", s);
                // The Xiaomi path sends 102 under the same key, so the number tells the two
                // channels' IDs apart.
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 104);
                context.sendBroadcast(intent);
            }
        }
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + code + "  onRegister:" + s);
        }
    }

    @Override
    public void onUnRegister(int i) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onUnRegister:" + i);
        }
    }

    @Override
    public void onGetPushStatus(int i, int i1) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetPushStatus:" + i1);
        }
    }

    @Override
    public void onSetPushTime(int i, String s) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onSetPushTime:" + s);
        }
    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {
        if (debug) {
            Log.d("OppoPushManager", "ErrorCode:" + i + "  onGetNotificationStatus:" + i1);
        }
    }
}
