/*
 * Static front end for event reporting. Configuration calls pass straight through to UmsConfig and
 * ReportPolicy. Event calls first run UmsStartup's one-time setup, then hand the event to the
 * UmsDispatcher singleton, which sends it on its own background thread. The static block creates
 * that dispatcher, and with it the worker thread, as soon as this class is loaded.
 */
package com.dalvotix.client.ums;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.ums.helper.ReportPolicy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UmsAgent {

    static {
        UmsDispatcher.getInstance();
    }

    public static void init(Context context) {
    }

    public static void setSessionTimeout(long interval) {
        // Zero or negative intervals are ignored, leaving the previous timeout in place.
        if (interval > 0) {
            UmsConfig.timeoutMillis = interval;
        }
    }

    public static void setReportType(Context context, int type) {
        // Both configuration calls give ReportPolicy the application context rather than the
        // caller's context.
        ReportPolicy.setReportPolicy(context.getApplicationContext(), type);
    }

    public static String getConfigValue(Context context, String key) {
        return ReportPolicy.storeIdentifier(context.getApplicationContext(), key);
    }

    public static void onEvent(String eventId) {
        reportEvent(MyApplication.getContext(), eventId);
    }

    public static void reportEvent(Context context, String eventId) {
        // The context argument is not used here; startup and dispatch both use the application
        // context from MyApplication. Nothing is sent if startup has not run, or if eventId is
        // null or empty.
        Context useContext = MyApplication.getContext();
        if (!UmsStartup.ensureStarted(useContext)) {
            return;
        }
        // 事件键值不可为空
        if (!TextUtils.isEmpty(eventId)) {
            if (KGLog.isDebug()) {
                KGLog.d("UmsAgent", "eventId:" + eventId);
            }
            UmsDispatcher.getInstance().reportEvent(useContext, eventId, null);
        }
    }

    public static void reportEventWithLabel(Context context, String eventId, String label) {
        // Unlike the other event methods, this one neither runs the startup gate nor checks
        // eventId, and it dispatches with the caller's context. The dispatcher drops the event if
        // that context is null.
        if (KGLog.isDebug()) {
            KGLog.d("UmsAgent", "eventId:" + eventId);
        }
        UmsDispatcher.getInstance().reportEvent(context, eventId, label);
    }

    public static void reportEventWithParams(Context context, String eventId, String label, Map<String, String> params) {
        Context useContext = MyApplication.getContext();
        if (!UmsStartup.ensureStarted(useContext)) {
            return;
        }
        if (KGLog.isDebug()) {
            KGLog.d("UmsAgent", "eventId:" + eventId);
        }
        UmsDispatcher.getInstance().reportEventWithParams(useContext, eventId, label, params);

    }

    public static void reportEventWithList(Context context, String eventId, String label, List<String> values) {
        Context useContext = MyApplication.getContext();
        if (!UmsStartup.ensureStarted(useContext)) {
            return;
        }

        // 最多取前5个值，作为 p0..p4 上报
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Values past the fifth are dropped. Null or empty values are skipped without shifting
        // later indices, so [a, "", c] gives p0=a and p2=c. LinkedHashMap keeps them in insertion
        // order.
        int i = values.size() <= 5 ? values.size() : 5;
        for (int ix = 0; ix < i; ix++) {
            String value = values.get(ix);
            if (!TextUtils.isEmpty(value))
                params.put("p" + ix, value);
        }

        UmsDispatcher.getInstance().reportEventWithParams(useContext, eventId, label, params);
    }
}
