/*
 * Report detail carrying one boolean, reported through getCode as "1" for true and "2" for false,
 * and with a text that is always empty.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportDetail;

public class BoolSearchReport extends ReportDetail {
    private boolean flag;

    public BoolSearchReport(String s, String s1, String s2, String s3, String s4, String s5, String s6, boolean flag) {
        super(s, s1, s2, s3, s4, s5, s6);
        this.flag = flag;
    }

    public String getText() {
        return "";
    }

    public String getCode() {
        return this.flag ? "1" : "2";
    }
}
