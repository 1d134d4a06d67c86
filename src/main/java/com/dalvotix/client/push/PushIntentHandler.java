/*
 * Turns an incoming Intent into a routed push message. handleIntent recognises three action forms
 * that carry a JSON string as "data": a VIEW intent whose URI starts with the notify_detail scheme
 * prefix, and two in-app VIEW actions. It also recognises one action that carries a ready
 * MsgEntity, and hands each message to PushRouter.route with the calling activity. Its boolean
 * result tells the caller whether the intent was a push launch at all.
 */
package com.dalvotix.client.push;

import android.content.Intent;
import android.text.TextUtils;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.push.entity.MsgEntity;

public class PushIntentHandler {
    /**
     * Returns true for any matched push action even when the payload is empty and nothing is
     * routed, and false for a null intent or any other action.
     */
    public boolean handleIntent(SingBaseCompatActivity activity, Intent intent) {
        if (intent == null) return false;
        String action = intent.getAction();
        // The VIEW form needs non-null data before toString, and the other two need extras,
        // because the branches below dereference these without checking again.
        if ((Intent.ACTION_VIEW.equals(action) && intent.getData() != null && intent.getData().toString().startsWith("customscheme://com.dalvotix.client/notify_detail")) // 应用外部推送华为
                || ("com.dalvotix.client.push.VIEW".equals(action) && intent.getExtras() != null) // 应用内部推送OPPO
                || ("com.dalvotix.client.push.VIEW_VIVO".equals(action) && intent.getExtras() != null) // 应用内部推送VIVO
        ) {
            //OPPO厂商推送
            if ("com.dalvotix.client.push.VIEW".equals(action)) {
                String extraKey2 = intent.getExtras().getString("data");
                KGLog.d("PushHelp", "startPush oppo" + extraKey2);
                if (!TextUtils.isEmpty(extraKey2))
                    PushRouter.route(activity, MsgEntity.build(extraKey2, action));

            }//VIVO厂商推送
            else if ("com.dalvotix.client.push.VIEW_VIVO".equals(action)) {
                String extraKey = intent.getExtras().getString("data");
                KGLog.d("PushHelp", "startPush vivo" + extraKey);
                if (!TextUtils.isEmpty(extraKey))
                    PushRouter.route(activity, MsgEntity.build(extraKey, action));
            } //华为厂商推送
            else {
                // For the URI form the payload is a query parameter: a URI ending in ?data=abc
                // gives "abc", and a URI without it yields null, so nothing is routed.
                String extraKey = intent.getData().getQueryParameter("data");
                KGLog.d("PushHelp", "startPush 华为" + extraKey);
                if (!TextUtils.isEmpty(extraKey))
                    PushRouter.route(activity, MsgEntity.build(extraKey, action));
            }
            return true;
            //小米厂商推送
        } else if ("com.dalvotix.client.action.mi_message_push".equals(action)) {
            // This action carries a whole serialized MsgEntity under "msg" rather than a JSON
            // string, so it is routed as it is.
            MsgEntity msgEntity = (MsgEntity) intent.getSerializableExtra("msg");
            if (msgEntity != null) {
                KGLog.d("PushHelp", "startPush 小米" + msgEntity.toString());
                PushRouter.route(activity, msgEntity);
            }
            return true;
        }
        return false;
    }
}
