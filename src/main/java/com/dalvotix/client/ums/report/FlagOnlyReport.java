/*
 * Report item with one boolean; getCode turns true into "1" and false into "2", and getText is
 * always empty.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportItem;

public class FlagOnlyReport extends ReportItem {
    private boolean flag;

    public FlagOnlyReport(String s, String s1, String s2, String s3, String s4, boolean flag) {
        super(s, s1, s2, s3, s4);
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getText() {
        return "";
    }

    public String getCode() {
        return this.getFlag() ? "1" : "2";
    }
}
