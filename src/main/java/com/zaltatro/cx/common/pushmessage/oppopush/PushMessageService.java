/*
 * Receives Heytap data messages through the SDK's compatible callback service and passes each one
 * to the base class with the application context instead of the context it was given.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class PushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        dataMessage.getContent();
    }
}
