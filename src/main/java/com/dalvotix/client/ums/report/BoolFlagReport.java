/*
 * Report item carrying one boolean, which is exposed as a code string.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportItem;

public class BoolFlagReport extends ReportItem {
    private boolean flag;

    public BoolFlagReport(String s, String s1, String s2, String s3, String s4, boolean flag) {
        super(s, s1, s2, s3, s4);
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getText() {
        return null;
    }

    /**
     * True maps to "1" and false to "2"; getText, by contrast, returns null rather than an empty
     * string.
     */
    public String getCode() {
        return this.getFlag() ? "1" : "2";
    }
}
