package com.zaltatro.apmlib.report;

/**
 * What a BI report is about: its type id, the action and, optionally, where it came from.
 */
public class ReportData {

    private final String typeId;
    private final String action;
    private final String source;

    public ReportData(String typeId, String action) {
        this(typeId, action, null);
    }

    public ReportData(String typeId, String action, String source) {
        this.typeId = typeId;
        this.action = action;
        this.source = source;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getAction() {
        return action;
    }

    public String getSource() {
        return source;
    }
}
