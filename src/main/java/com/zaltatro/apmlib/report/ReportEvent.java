package com.zaltatro.apmlib.report;

import java.util.HashMap;
import java.util.Map;

/**
 * A BI report: the type id, action and source of its ReportData plus any extra parameters, on
 * top of the common parameters every report carries.
 */
public class ReportEvent extends BaseReport {

    private final ReportData reportData;
    private Map<String, Object> extraParams = new HashMap<>();

    public ReportEvent(ReportData reportData) {
        this.reportData = reportData;
    }

    public void setParams(Map<String, Object> params) {
        this.extraParams = params == null ? new HashMap<String, Object>() : params;
    }

    @Override
    protected void fillParams() {
        if (reportData != null) {
            data.put("type_id", reportData.getTypeId());
            data.put("action", reportData.getAction());
            if (reportData.getSource() != null) {
                data.put("source", reportData.getSource());
            }
        }
        for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
            if (entry.getValue() != null) {
                data.put(entry.getKey(), entry.getValue().toString());
            }
        }
    }
}
