/*
 * Receives SDK callbacks: a refreshed token is passed to HwPushClient's broadcast and save
 * helpers, and delivery reports are logged.
 */
package com.zaltatro.cx.common.pushmessage.hwpush;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;

public class HwPushService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The broadcast is sent even when the token is empty, but only a non-empty token is saved,
        // so the stored token is never cleared by an empty one.
        HwPushClient.sendTokenBroadcast(getApplication(), token);
        if (!TextUtils.isEmpty(token)) {
            HwPushClient.saveToken(getApplication(), token);
        }
    }

    @Override
    public void onMessageDelivered(String messageId, Exception e) {
        super.onMessageDelivered(messageId, e);
        // This is logged at error level on every delivery report, including ones where the
        // exception is null.
        Log.e("HWPush", "onMessageDelivered, " + e);
    }
}
