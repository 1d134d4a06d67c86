/*
 * Runs the reporting setup once and tells callers whether it has run. The setup sets a 30-minute
 * session timeout (1,800,000 ms) and report policy type 1. It then looks up the config value keyed
 * by the channel name, and finally calls UmsAgent.init.
 */
package com.dalvotix.client.ums;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.ToolUtils;

public class UmsStartup {
    private static boolean started = false;

    public static void initOnce(Context context) {
        // started is set only after the first three steps, so an exception in any of them leaves
        // it false and the next call retries.
        if (started) return;
        UmsAgent.setSessionTimeout(30 * 60 * 1000);
        UmsAgent.setReportType(context, 1);
        UmsAgent.getConfigValue(context, ToolUtils.getChannelName());
        started = true;
        if (KGLog.isDebug()) {
            KGLog.i("Rinfon", "启动事件");
        }
        UmsAgent.init(context);
    }

    public static boolean ensureStarted(Context context) {
        // After initOnce completes normally this returns true, and the event methods in UmsAgent
        // use it as their gate.
        if (!started) {
            initOnce(context);
        }
        return started;
    }
}
