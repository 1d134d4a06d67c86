package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.BaseRecord;

/**
 * A share event from UmsReporter.reportEventFiveFlag with its outcome.
 */
public class PlayReport extends BaseRecord {
    private boolean succeeded;

    public PlayReport(String source, String category, String action, String content, String extraData, boolean succeeded) {
        super(source, category, action, content, extraData);
        this.succeeded = succeeded;
    }

    /**
     * "1" when the share succeeded, "2" otherwise.
     */
    public String getStatusCode() {
        return succeeded ? "1" : "2";
    }

    public String getDetail() {
        return "";
    }
}
