/*
 * Fills the event fields from a ReportData (type_id, action, source), then from any extra pairs,
 * each turned into text with toString.
 */
package com.zaltatro.apmlib.trace;

import com.zaltatro.apmlib.report.ReportData;

import java.util.HashMap;
import java.util.Map;

/**
 * Event built from a ReportData plus optional extra key/value pairs.
 */
public class TraceSender extends BaseTraceEvent {

    protected ReportData entity;
    private Map<String, Object> extraParams = new HashMap<>();
    public TraceSender(ReportData entity) {
        this.entity = entity;
    }

    public void setExtraParams(Map<String, Object> extraParams) {
        // Replaces the default empty map. It must be set before the first toParamMap, since
        // parameters are filled only once. A null map here makes fillParams throw on isEmpty.
        this.extraParams = extraParams;
    }

    @Override
    protected void fillParams() {

        if (entity != null) {
            params.addParam("type_id", entity.getTypeId());
            params.addParam("action", entity.getAction());
            params.addParam("source", entity.getSource());
        }


        if (!extraParams.isEmpty()) {
            for (String key : extraParams.keySet()) {
                params.addParam(key, extraParams.get(key).toString());
            }
        }
    }
}
