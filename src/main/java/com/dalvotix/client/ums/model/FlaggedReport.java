/*
 * Detail-record subclass that adds one boolean flag, reported as status "1" or "2". Its tag is
 * always empty.
 */
package com.dalvotix.client.ums.model;

import com.dalvotix.client.ums.model2.DetailRecord;

public class FlaggedReport extends DetailRecord {
    boolean flag;

    public FlaggedReport(String source, String category, String action, String content, String extraData, String startTime, String endTime, String location, boolean flag, int errorCount) {
        super(source, category, action, content, extraData, startTime, endTime, location, errorCount);
        this.flag = flag;
    }

    /**
     * Short form that keeps source, category, flag and error count. It sends null for the six
     * remaining parent fields.
     */
    public FlaggedReport(String source, String category, boolean flag, int errorCount) {
        super(source, category, null, null, null, null, null, null, errorCount);
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * Set flag gives "1", clear flag gives "2".
     */
    public String getStatusCode() {
        return flag ? String.valueOf(1) : String.valueOf(2);
    }

    public String getTag() {
        return "";
    }
}
