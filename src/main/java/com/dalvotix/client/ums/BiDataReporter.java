/*
 * Sends analytics events by wrapping a type id and an action keyword in a TraceEventWithParams
 * inside a TraceSender, then passing it to the TraceDispatcher singleton. The three methods differ
 * only in the extra data they carry: nothing, a source string, or a map of extra parameters. Each
 * one logs its arguments first, but only when debug logging is on.
 */
package com.dalvotix.client.ums;

import com.zaltatro.apmlib.trace.TraceDispatcher;
import com.zaltatro.apmlib.trace.TraceEventWithParams;
import com.zaltatro.apmlib.trace.TraceSender;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.util.GsonUtil;

import java.util.Map;

public class BiDataReporter {

    /**
     *
     * @param type 统计id
     * @param action 统计关键词
     */
    public static void report(String type, String action) {
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" +type + "  action :" +action);
        }
        TraceDispatcher.getInstance().send(new TraceSender(new TraceEventWithParams(type, action)));
    }

    /**
     *
     * @param type 统计id
     * @param action 统计关键词
     * @param source 从哪来
     */
    public static void reportWithSource(String type, String action,String source){
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" +type + "  action :" +action + "  source:"+source);
        }
        TraceDispatcher.getInstance().send(new TraceSender(new TraceEventWithParams(type, action,source)));
    }


    /**
     * The extra map is set on the sender instead of the event, and it is turned into JSON only for
     * the debug log line.
     */
    public static void reportWithParams(String type, String action, Map<String,Object> otherParams){
        if (KGLog.isDebug()) {
            KGLog.d("BiDataReportUtil", "type_id :" +type + "  action :" +action + " otherParams :" + GsonUtil.getInstall().toJson(otherParams));
        }

        TraceSender traceSender = new TraceSender(new TraceEventWithParams(type, action));
        traceSender.setExtraParams(otherParams);
        TraceDispatcher.getInstance().send(traceSender);

    }


}
