/*
 * Receives Heytap data messages and hands each one, with the given context, to the SDK base
 * service.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class AppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        dataMessage.getContent();
    }
}
