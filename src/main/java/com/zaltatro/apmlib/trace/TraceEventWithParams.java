package com.zaltatro.apmlib.trace;

import com.zaltatro.apmlib.report.ReportData;

/**
 * ReportData built from a type id and action, with an optional source.
 */
public class TraceEventWithParams extends ReportData {


    public TraceEventWithParams(String typeId, String action) {
        super(typeId, action);
    }

    public TraceEventWithParams(String typeId, String action, String source) {
        super(typeId, action, source);
    }
}
