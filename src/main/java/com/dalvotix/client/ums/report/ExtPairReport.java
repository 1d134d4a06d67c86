/*
 * Report detail pairing two strings with a boolean. formatPair passes each string through
 * CommonParams.escapeParam and joins the results with "&". getCode maps the flag to "1" or "2".
 */
package com.dalvotix.client.ums.report;

import com.dalvotix.client.ums.report.model.ReportDetail;
import com.dalvotix.client.ums.params.CommonParams;

public class ExtPairReport extends ReportDetail {
    private String first;
    private String second;
    /**
     * Package-private, unlike the two string fields, so code in the same package can read or set
     * it directly.
     */
    boolean flag;

    public ExtPairReport(String s, String s1, String s2, String s3, String s4, String s5, String s6, String first, String second, boolean flag) {
        super(s, s1, s2, s3, s4, s5, s6);
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public boolean getFlag() {
        return flag;
    }

    public String formatPair() {
        return String.format("%s&%s", CommonParams.escapeParam(getFirst()), CommonParams
                .escapeParam(getSecond()));
    }

    public String getCode() {
        return getFlag() ? "1" : "2";
    }
}
