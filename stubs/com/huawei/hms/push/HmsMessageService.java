// Stand-in for Huawei HMS push (not served; push service): only the members this project calls.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** No push service delivers to it, so its callbacks are never called from here. */
public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageDelivered(String messageId, Exception exception) {
    }
}
