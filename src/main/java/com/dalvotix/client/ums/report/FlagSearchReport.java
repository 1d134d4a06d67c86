/*
 * Report detail with one package-private boolean, reported as "1" for true and "2" for false, plus
 * a text that is always empty.
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportDetail;

public class FlagSearchReport extends ReportDetail {
    boolean flag;

    public FlagSearchReport(String s, String s1, String s2, String s3, String s4, String s5, String s6, boolean flag) {
        super(s, s1, s2, s3, s4, s5, s6);
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getText() {
        return "";
    }

    public String getCode() {
        return getFlag() ? "1" : "2";
    }
}
