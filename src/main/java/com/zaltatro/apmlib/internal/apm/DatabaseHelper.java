/*
 * Builds each APM event's record in a per-type LinkedHashMap held in a static map. Every record
 * call and addParam and setFlag create the map on first use, and putting a key again overwrites
 * it. recordEnd adds the end time and duration and detaches the map under the class lock, then
 * logs and reports it outside the lock.
 */
package com.zaltatro.apmlib.internal.apm;

import com.zaltatro.apmlib.ApmLog;
import com.zaltatro.apmlib.apm.ApmDataEnum;
import com.zaltatro.apmlib.report.ReportData;
import com.zaltatro.apmlib.report.ReportEvent;
import com.zaltatro.apmlib.report.ReportManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the times and parameters recorded for each APM event (by its type) until the event ends;
 * recordEnd sends them as one report (type id = the event type, action "apm") and forgets
 * them. The other record calls only store their time.
 */
public final class DatabaseHelper {

    /**
     * Keyed by event type, so two events of one type in flight share a record; it is read and
     * changed only under the class lock.
     */
    private static final Map<Integer, Map<String, Object>> RECORDS = new HashMap<>();

    private DatabaseHelper() {
    }

    private static synchronized Map<String, Object> record(ApmDataEnum apmDataEnum) {
        Map<String, Object> record = RECORDS.get(apmDataEnum.getType());
        if (record == null) {
            // LinkedHashMap keeps keys in first-put order, so the report's parameters follow the
            // order of the calls.
            record = new LinkedHashMap<>();
            RECORDS.put(apmDataEnum.getType(), record);
        }
        return record;
    }

    public static synchronized void recordStart(ApmDataEnum apmDataEnum, long time) {
        record(apmDataEnum).put("start", time);
    }

    public static synchronized void recordStage(ApmDataEnum apmDataEnum, long time) {
        record(apmDataEnum).put("stage", time);
    }

    public static synchronized void recordLoad(ApmDataEnum apmDataEnum, long time) {
        record(apmDataEnum).put("load", time);
    }

    public static synchronized void recordCost(ApmDataEnum apmDataEnum, long time) {
        record(apmDataEnum).put("cost", time);
    }

    public static synchronized void recordFinish(ApmDataEnum apmDataEnum, long time) {
        record(apmDataEnum).put("finish", time);
    }

    public static synchronized void addParam(ApmDataEnum apmDataEnum, String key, String value) {
        record(apmDataEnum).put(key, value);
    }

    public static synchronized void setFlag(ApmDataEnum apmDataEnum, boolean enable) {
        record(apmDataEnum).put("flag", enable ? 1 : 0);
    }

    public static void recordEnd(ApmDataEnum apmDataEnum, long time) {
        Map<String, Object> record;
        synchronized (DatabaseHelper.class) {
            record = record(apmDataEnum);
            record.put("end", time);
            // recordEnd with no earlier calls still reports, holding only the end time.
            Object start = record.get("start");
            if (start instanceof Long) {
                // Duration is added only when a start was recorded: start 1000 and end 1750 give
                // 750.
                record.put("duration", time - (Long) start);
            }
            // Removed before reporting, so the next event of this type starts empty; the detached
            // map is then reachable only from this call.
            RECORDS.remove(apmDataEnum.getType());
        }
        if (ApmLog.debugEnabled) {
            ApmLog.debug("ApmRecord", apmDataEnum.getType() + " " + record);
        }
        ReportEvent event = new ReportEvent(new ReportData(String.valueOf(apmDataEnum.getType()), "apm"));
        event.setParams(record);
        ReportManager.getInstance().report(event);
    }
}
