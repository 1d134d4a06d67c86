/*
 * Detail-record subclass that adds no state of its own. It returns "" for both tag and keyword.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.DetailRecord;

public class EmptyReport extends DetailRecord {
    public EmptyReport(String source, String category, String action, String content, String extraData, String startTime, String endTime, String location, int errorCount) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCount);
    }

    /**
     * Short form that sets source, category and error count. It passes null for the six other
     * parent fields.
     */
    public EmptyReport(String source, String category, int errorCount) {
        super(source, category, null, null, null, null, null, null, errorCount);
    }

    public String getTag() {
        return "";
    }

    public String getKeyword() {
        return "";
    }
}
