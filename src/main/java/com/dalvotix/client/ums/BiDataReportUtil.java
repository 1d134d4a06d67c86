/*
 * Sends analytics events through the shared ReportManager singleton. Each event is a ReportEvent
 * wrapping a ReportData built from the type and action. The three entry points differ only in what
 * else they attach: nothing, a source string, or a parameter map. Each one logs its inputs first
 * when debug logging is on.
 */
package com.dalvotix.client.ums;

import com.zaltatro.apmlib.report.ReportData;
import com.zaltatro.apmlib.report.ReportEvent;
import com.zaltatro.apmlib.report.ReportManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.GsonUtil;

import java.util.Map;

public class BiDataReportUtil {

    public static void reportAction(String type, String action) {
        // The debug check comes first, so the concatenated message is only built when it will
        // actually be printed.
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" + type + "  action :" + action);
        }
        ReportManager.getInstance().report(new ReportEvent(new ReportData(type, action)));
    }

    public static void reportActionWithSource(String type, String action, String source) {
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" + type + "  action :" + action + "  source:" + source);
        }
        ReportManager.getInstance().report(new ReportEvent(new ReportData(type, action, source)));
    }

    public static void reportActionWithParams(String type, String action, Map<String, Object> params) {
        if (KGLog.isDebug()) {
            // The map is serialised to JSON with the shared Gson helper only for this log line;
            // the event itself receives the map object through setParams after construction.
            KGLog.d("BiDataReportUtil", "type_id :" + type + "  action :" + action + " otherParams :" + GsonUtil.getInstall().toJson(params));
        }
        ReportEvent event = new ReportEvent(new ReportData(type, action));
        event.setParams(params);
        ReportManager.getInstance().report(event);
    }
}
